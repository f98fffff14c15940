/*
 * Voice and text assistant screen whose views are bound by id and themed from the shared palette.
 * onCreate reads the feature id, setupViews binds the layout fields, setupData wires the mic and
 * send buttons, and refresh tints both button icons and the progress wheel with the palette's
 * secondary color. The mic button asks for RECORD_AUDIO at runtime and calls startRecording only
 * after the grant. The fragment receives item-changed and post events from the default EventBus
 * between onViewCreated and onDestroyView.
 */
package io.aida.plato.activities.assistant;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Arrays;

public class AssistantFragment extends StarterFragment {
    private String featureId;

    @BindView(R.id.result)
    TextView result;

    @BindView(R.id.comment_edit)
    EditText commentEdit;

    @BindView(R.id.edit_container)
    View editContainer;

    @BindView(R.id.posting_progress)
    ProgressWheel progress;

    @BindView(R.id.speak)
    ImageView speak;

    @BindView(R.id.post)
    ImageView post;

    private Bitmap micBitmap;
    private Bitmap playBitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must carry a "feature_id" string; it is read once here and kept for the
        // fragment's lifetime.
        featureId = getArguments().getString("feature_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assistant;
    }

    @Override
    protected void onProgressHidden() {
        // Passes a null handler, so onRefresh has no completion callback to signal.
        onRefresh(null);
    }

    @Override
    protected void bindContent() {
        refreshView();
    }



    @Override
    public void onRefresh(final RefreshCompleteHandler refreshCompleteHandler) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is undone in onDestroyView; keeping the two balanced stops the onEvent
        // handlers from running against a destroyed view, and EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        // Assigns every @BindView field from the inflated view; setupData and refresh dereference
        // those fields, so they only work after this has run.
        ButterKnife.bind(this, getView());
    }

    @Override
    public void setupData() {
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is skipped while Dexter still has a permission request pending, so rapid
                // taps do not start a second request.
                if(!Dexter.isRequestOngoing()) {
                    Dexter.checkPermission(new PermissionListener() {
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        };

                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            // Recording starts only from the granted callback; a denial leaves the
                            // screen as it is.
                            startRecording();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continues straight to the system prompt without showing a custom
                            // rationale first.
                            token.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                }
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment("hello");
            }
        });
    }

    private void refreshView() {
        // bindContent routes through here, and the only step is hiding the progress indicator.
        hideProgress();
    }


    private void startRecording() {

    }

    private void postComment(String comment) {

    }


    @Override
    public void refresh() {
        // Reads the bound views, so it depends on setupViews having run; the bitmaps are rebuilt
        // on each call, so a palette change re-tints both icons.
        palette.applyGradient(getView());


        // Both icons take palette.secondaryColor(), the same color given to the progress wheel
        // below, so the controls share one accent color.
        micBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.mic, palette.secondaryColor());
        playBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.play_filled, palette.secondaryColor());

        palette.applyCardColor(editContainer);
        palette.applyBorderedSurfaces(Arrays.asList(
                    commentEdit
                )
        );

        speak.setImageBitmap(micBitmap);
        post.setImageBitmap(playBitmap);

        progress.setBarColor(palette.secondaryColor());
    }


    public void onEvent(ItemChangedEvent event) {
    }

    public void onEvent(PostEvent event) {
    }


}
