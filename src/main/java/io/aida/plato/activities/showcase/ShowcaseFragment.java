/*
 * Shows one showcase image whose picture is chosen by the current user's standing. onCreate builds
 * the repository from the "feature_id" argument and the level, and displayImage loads the showcase
 * asynchronously, stores it in the shared showcase field, sends the chosen image to Picasso and
 * hides progress. onProgressHidden runs a full load and redisplays only when the result differs
 * from the stored showcase. setupViews must have set imageView before any image is loaded.
 */
package io.aida.plato.activities.showcase;

import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.R;
import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Showcase;
import io.aida.plato.model.ShowcaseContent;
import io.aida.plato.model.ShowcaseImage;
import io.aida.plato.model.Standing;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.ShowcaseRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;

public class ShowcaseFragment extends StarterFragment {

    private ShowcaseRepository showcaseLoader;

    private ImageView imageView;

    private Showcase showcase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String featureId = arguments.getString("feature_id");
        // The repository is created once per fragment and is reused by every later load.
        showcaseLoader = new ShowcaseRepository(getActivity(), featureId, level);
    }

    @Override
    public void setupData() {

    }

    @Override
    public void onProgressHidden() {
        // Results are ignored on failure or once the fragment is detached, so the view is not
        // touched after it is gone.
        showcaseLoader.loadAll(new ResultCallback<Showcase>() {
            @Override
            public void onResult(final boolean success, Showcase show) {
                if (success && isAttached()) {
                    // Comparing with the stored showcase skips a redisplay when nothing changed;
                    // displayImage then loads again and overwrites the field itself.
                    if (!ShowcaseFragment.this.showcase.equals(show)) {
                        ShowcaseFragment.this.showcase = show;
                        displayImage();
                    }
                }

            }
        });
    }

    @Override
    public void setupViews() {
        imageView = (ImageView) getView().findViewById(R.id.image);
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        // Refresh reuses the progress-hidden reload, and the handler is completed straight away,
        // before that asynchronous load returns.
        onProgressHidden();
        if (handler != null) {
            handler.complete();
        }
    }

    @Override
    protected void bindContent() {
        displayImage();
    }

    private void displayImage() {
        showcaseLoader.loadAsync(new ActivityBoundCallback<Showcase>(this) {
            @Override
            public void onResult(boolean offline, Showcase showcase) {
                // The field is replaced on every result, including offline ones, and
                // onProgressHidden compares later loads against it.
                ShowcaseFragment.this.showcase = showcase;
                final ShowcaseContent showcaseContent = showcase.getContent();
                if (showcaseContent != null) {
                    // Two actions are passed: the first looks up the image for the tracked user's
                    // standing, and the fallback asks the content for its image with a null
                    // standing.
                    LoginGuard.runOrFallback(getActivity(), level,
                            new Action() {
                                @Override
                                public void execute() {
                                    Standing standing = tracker.getCurrentUser().getStanding();
                                    ShowcaseImage image = showcaseContent.imageFor(standing);
                                    // A missing image for a standing leaves the view as it was.
                                    if (image != null) {
                                        Picasso.get()
                                                .load(image.getUrl())
                                                .into(imageView);
                                    }

                                }
                            }, new Action() {
                                @Override
                                public void execute() {
                                    ShowcaseImage showcaseImage = showcaseContent
                                            .imageFor(null);
                                    if (showcaseImage != null) {
                                        Picasso.get().load(showcaseImage.getUrl())
                                                .into(imageView);
                                    }
                                }
                            });
                }
                // Progress is hidden even when the showcase has no content.
                hideProgress();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.layout.showcase;
    }

}
