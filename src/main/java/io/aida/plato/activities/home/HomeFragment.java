/*
 * Shows a home screen with a heading, a cover image and one recent-activity card per feature that
 * the loaded home content refers to. The repository is built in onCreate from the "feature_id"
 * argument. When progress is hidden, loadAll fetches the content, and bindFeed fills the views and
 * rebuilds the cards only when that content has changed. Cards are kept so that pause and resume
 * can cancel and reload their work. setupViews must run before binding, because bindFeed writes
 * into the views it looks up.
 */
package io.aida.plato.activities.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeatureRef;
import io.aida.plato.model.HomeContent;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.HomeScreensRepository;
import io.aida.plato.repository2.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends StarterFragment {

    private HomeScreensRepository loader;

    private View cardContainer;

    /**
     * Holds every card built by bindFeed, so onPause and onResume can reach them after their views
     * are added.
     */
    private List<CardBase> cards = new ArrayList<>();

    private CoverImageView coverImage;
    private TextView heading;

    /**
     * Starts as content from an empty JSON object, so the first successful loadAll result that
     * differs from it by equals triggers a bind.
     */
    private HomeContent content = new HomeContent(new JSONObject());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "feature_id"; otherwise getArguments() may be null and this
        // line throws.
        String featureId = getArguments().getString("feature_id");
        loader = new HomeScreensRepository(getActivity(), featureId, level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_screen;
    }

    @Override
    protected void onProgressHidden() {
        loader.loadAll(new ResultCallback<HomeContent>() {
            @Override
            public void onResult(boolean result, HomeContent data) {
                // Skips failed loads, detached fragments and unchanged content, so identical
                // results do not rebuild the cards.
                if(result && isAttached() && !content.equals(data)) {
                    content = data;
                    bindFeed();
                }
            }
        });
    }

    @Override
    public void setupViews() {
        coverImage = (CoverImageView) getView().findViewById(R.id.cover);
        heading = (TextView) getView().findViewById(R.id.heading);
        cardContainer = getView().findViewById(R.id.card_container);
    }

    // Builds one recent activity card for every feature referenced by the home content
    private void bindFeed() {
        loader.loadAsync(new ActivityBoundCallback<HomeContent>(this) {
            @Override
            protected void onResult(boolean ok, HomeContent value) {
                heading.setText(value.getTitle());
                coverImage.setCover(value.getCover());
                List<FeatureRef> refs = value.getFeatureRefs();
                ((ViewGroup) cardContainer).removeAllViews();
                for(FeatureRef ref : refs) {
                    // Looks up each feature by its id in the current store.
                    Feature feature = level.createStore(getActivity()).current().getFeatureById(ref.getFeatureId());
                    // Inflates with attachToRoot false so the container's layout params apply,
                    // then attaches the view explicitly with addView.
                    View cardView = LayoutInflater.from(getActivity()).inflate(R.layout.recent_activity_card, (ViewGroup) cardContainer, false);
                    ((ViewGroup) cardContainer).addView(cardView);
                    RecentActivityCard card = new RecentActivityCard(getActivity(), level, feature, cardView, HomeFragment.this, palette, strings);
                    cards.add(card);
                    // The load result is ignored; each card handles its own outcome.
                    card.load(new ResultCallback<Void>() {
                        @Override
                        public void onResult(boolean result, Void data) {}
                    });
                }
                // Hides progress only after all cards have been created.
                hideProgress();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops each card's outstanding work while the fragment is not visible.
        for(CardBase card : cards) {
            card.cancelPending();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Has each card fetch its data again when the fragment returns.
        for(CardBase card : cards) {
            card.reload();
        }
    }

    @Override
    protected void bindContent() {
        // Content binding always goes through the async feed load.
        bindFeed();
    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }
}
