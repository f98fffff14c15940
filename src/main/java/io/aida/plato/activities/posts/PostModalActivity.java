/*
 * Shows one feed item, a post or a notification as chosen by the "type" extra, as a full feed card
 * in a modal. onCreate reads the item id and decides whether likes, comments and shares are shown,
 * letting explicit extras override the feature's PostSettings. setupData calls loadPost, which
 * fetches the item's JSON through PostLikesService and passes it to show. show parses it and binds
 * it into a FeedItemViewHolder over the layout's container. Event handlers keep the like and
 * comment counts current and close the screen when the shown post changes.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.timeline.PostSettings;
import io.aida.plato.components.feed.FeedItemViewHolder;
import io.aida.plato.components.feed.ListItem;
import io.aida.plato.model.App;
import io.aida.plato.model.Avatarable;
import io.aida.plato.model.FeedItem;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.model.Post;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.PostLikesService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PostModalActivity  extends ModalActivity {

    private View container;

    private String itemId;
    protected View loadingOverlay;
    protected View retryOverlay;
    protected Button retryButton;
    private TabLayout tabs;
    private View retryContainer;
    private TextView retryText;
    private View loadingContainer;
    private TextView loadingText;
    private ProgressWheel progressWheel;
    private PostLikesService postLoader;
    /**
     * The item currently shown; it is null until the first successful load, and ItemChangedEvent
     * handling ignores events until then.
     */
    private FeedItem postRef;
    private FeedItemViewHolder<ListItem> listComponent;
    private String featureId;
    private boolean allowShares;
    private boolean allowLikes;
    private boolean allowComments;
    /**
     * Item kind, "Post" by default or "Notification"; it decides how the JSON is parsed and which
     * events this screen reacts to.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getIntent().getExtras();
        itemId = params.getString("item_id");
        featureId = params.getString("feature_id");
        type = params.getString("type", "Post");
        OrganisationService organisationService = new OrganisationService(this, level);
        App app = organisationService.current();
        // With no feature id a null config is used, so the defaults come from PostSettings itself;
        // each flag can still be forced by its own extra.
        PostSettings settings = new PostSettings(featureId == null ? null : app.getFeatureById(featureId).getConfig());
        allowComments = params.getBoolean("show_comments", settings.isCommentsShown());
        allowLikes = params.getBoolean("show_likes", settings.isLikesShown());
        allowShares = params.getBoolean("show_share", settings.isShareShown());

        postLoader = new PostLikesService(this, level, featureId);

        // An item id is required because every load uses it; without one the activity fails during
        // creation.
        if (itemId == null) {
            throw new RuntimeException("item_id should be present");
        }

        hideActionButton();
    }



    private void setUpList() {
        // Binds the item at position 0 into the card views that already exist in this layout, then
        // forces a square, top-aligned content image suited to a single full-screen card.
        listComponent = new FeedItemViewHolder<ListItem>(container, level, this, palette, false, false, allowLikes, allowComments, allowShares, null);
        listComponent.reset();
        listComponent.bind(0, postRef);
        listComponent.contentImage.setAspectRatio(1,1);
        listComponent.contentImage.setScaleType(ImageView.ScaleType.FIT_START);
        listComponent.contentImage.requestLayout();
    }

    /**
     * Updates only the like and comment counters from an event carrying the same item type,
     * without rebuilding the card.
     */
    public void onEvent(final PostEvent event) {
        Avatarable postRef = null;
        // Events for another item type are ignored, so a notification screen does not parse post
        // JSON.
        if (!event.type.equals(type)) {
            return;
        }

        if (type.equals("Post")) {
            postRef = new Post(JsonParser.parse(event.data));
        }

        if (type.equals("Notification")) {
            postRef = new PlatoNotification(JsonParser.parse(event.data));
        }
        if (postRef != null) {
            listComponent.likeCount.setText(formatCount(postRef.getLikesCount()));
            listComponent.commentsCount.setText(formatCount(postRef.getCommentsCount()));
        }
    }

    /**
     * Closes the modal when a changed-post event matches the post on screen, as judged by
     * Post.equals; it applies only when this screen shows a post.
     */
    public void onEvent(final ItemChangedEvent event) {
        if (event.type.equals("Post") && type.equals("Post")) {
            if (postRef != null) {
                Post updatedPost = new Post(JsonParser.parse(event.data));
                if (updatedPost.equals(postRef)) {
                    close();
                }
            }
        }
    }

    /**
     * Hides zero counts, so 0 gives an empty label and 12 gives "12".
     */
    private String formatCount(Integer count) {
        return count == 0 ? "" : String.valueOf(count);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.timeline_item;
    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    protected String getHeaderTitle() {
        return "";
    }

    @Override
    protected void onPause() {
        // Stops any video in the card while the screen is hidden and restarts it on resume; both
        // checks cover the time before the card is built.
        if (listComponent != null) {
            listComponent.stopVideo();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listComponent != null) {
            listComponent.playVideo();
        }
    }

    @Override
    public void refresh() {
        palette.applySecondaryColor(container);
        tabs.setBackgroundColor(palette.tabColor());
        tabs.setSelectedTabIndicatorColor(palette.secondaryColor());

        palette.applySecondaryButtons(Arrays.asList(retryButton));
        palette.applyGradientWithTexts(retryContainer, Arrays.asList(retryText), new ArrayList<>());
        palette.applyGradientWithTexts(loadingContainer, Arrays.asList(loadingText), new ArrayList<>());
        progressWheel.setBarColor(palette.textOnBgColor());
    }

    @Override
    public void setupViews() {
        container = findViewById(R.id.container);

        tabs = (TabLayout) findViewById(R.id.tabs);
        loadingOverlay = findViewById(R.id.loading_overlay);
        loadingContainer = findViewById(R.id.loading_container);
        loadingText = (TextView) findViewById(R.id.loading_text);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        retryOverlay = findViewById(R.id.retry_overlay);
        retryContainer = findViewById(R.id.retry_container);
        retryText = (TextView) findViewById(R.id.retry_text);
        retryButton = (Button) findViewById(R.id.retry);

        loadingOverlay.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPost(true);
            }
        });

        AppBarHelper.setup((ViewGroup) findViewById(R.id.appbarlayout));

    }

    /**
     * Hides the card and retry view and shows the spinner, then fetches the item; a failure shows
     * the retry overlay, whose button calls this method again.
     */
    protected void loadPost(boolean reload) {
        container.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressWheel.spin();


        postLoader.fetchUserStatus(itemId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String jsonString) {
                if (!success) {
                    Toasts.showToast(PostModalActivity.this, strings.getString("post.message.loading_error"));
                    loadingOverlay.setVisibility(View.GONE);
                    retryOverlay.setVisibility(View.VISIBLE);
                } else {
                    show(jsonString);
                }
            }
        });
    }

    // shows the item, a post or an organiser's notification, as its feed card
    protected void show(String json) {
        // Parses the JSON by type and builds the card before showing the container, so the card is
        // already filled when it appears.
        postRef = type.equals("Notification") ? new PlatoNotification(JsonParser.parse(json)) : new Post(JsonParser.parse(json));
        setUpList();
        loadingOverlay.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }


    @Override
    public void setupData() {
        // The first load happens here, after setupViews has found the overlays and container that
        // loadPost changes.
        loadPost(true);
    }
}
