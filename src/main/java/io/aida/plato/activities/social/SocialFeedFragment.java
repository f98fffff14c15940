/*
 * Shows one social posts tab, in pending-approval mode (0) or approved mode (1) from the
 * arguments. bindContent builds the list from feedLoader.loadAsync; onProgressHidden calls
 * onRefresh with a null handler, which marks a background refresh. In approved mode a refresh runs
 * loadAll, then loadAsync, and replaces or merges items in the existing adapter; in pending mode
 * getPosts rebuilds the adapter. Every refresh also reloads the tag feed, and when it changes
 * loadFeed rewires the tweet button to compose a tweet from the tags. Instagram and Twitter posts
 * from the EventBus are added when their published state matches the mode.
 */
package io.aida.plato.activities.social;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.InstagramPost;
import io.aida.plato.model.TimelinePosts;
import io.aida.plato.model.TweetFeed;
import io.aida.plato.model.TwitterPost;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SocialRepository;
import io.aida.plato.repository2.SocialTagRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SocialFeedFragment extends StarterFragment {

    private CardAdapter adapter;

    private FloatingActionButton tweetButton;

    private FloatingActionsMenu postsMenu;

    private View overlay;

    private StringResolver postsProvider;

    private View loadingContainer;

    private String featureId40;

    private int mode;

    private LinearLayoutManager layoutManager;

    private SocialRepository feedLoader;

    private RecyclerView recyclerView;

    /**
     * Starts empty so the first tag-feed comparison in onRefresh has a value to compare against.
     */
    private TweetFeed feed = TweetFeed.empty();

    private SocialTagRepository timelineLoader;

    /**
     * When true, the next approved-mode background refresh resets the adapter after merging new
     * items and clears the flag.
     */
    private boolean pendingRefresh = false;

    private List<CardAdapter> adapters = new ArrayList<CardAdapter>();

    /**
     * onEvent and onRefresh compare against the literals 0 and 1 rather than these constants, so
     * the values must stay as they are.
     */
    public static final int MODE_PENDING_APPROVAL = 0;

    public static final int MODE_APPROVED = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        featureId40 = arguments.getString("feature_id");
        mode = arguments.getInt("mode");
        feedLoader = new SocialRepository(getActivity(), featureId40, level);
        timelineLoader = new SocialTagRepository(getActivity(), featureId40,
                level);
        postsProvider = new StringResolver(getActivity(), level);
    }

    @Override
    public void setupViews() {
        tweetButton = (FloatingActionButton) getView().findViewById(
                R.id.tweet_btn);
        overlay = getView().findViewById(R.id.overlay);
        postsMenu = (FloatingActionsMenu) getView().findViewById(
                R.id.timeline_posts);

        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupData() {
        // Only approved mode wires the overlay menu and loads tags here; in pending mode loadFeed
        // can still run later from onRefresh when the tag feed changes.
        if (mode == MODE_APPROVED) {
            setupMenuListener();
            loadFeed();
        }
        loadState.attach(this, palette);
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        postsMenu.setmAddButtonColorNormal(palette.secondaryColor());
        tweetButton.setColorNormal(palette.secondaryColor());
        // The Twitter icon is tinted with the text-on-secondary color so it stays readable on the
        // secondary-colored button.
        tweetButton.setIconDrawable(new BitmapDrawable(ImageUtils.tintedBitmap(
                getActivity(), R.drawable.twitter_selected,
                palette.textOnSecondaryColor())));
        tweetButton.setTitle(postsProvider.getString("social.labels.tweet"));
    }

    @Override
    public void onProgressHidden() {
        // A null handler tells onRefresh that this is not a user refresh: no completion is
        // signalled, and approved mode merges items instead of replacing them.
        onRefresh(null);
    }

    private void loadFeed() {
        timelineLoader.loadAsync(new ActivityBoundCallback<TweetFeed>(this) {
            @Override
            public void onResult(boolean offline, final TweetFeed tweetFeed) {
                // With no tags there is nothing to tweet, so the whole menu is hidden.
                if (tweetFeed.getTags().isEmpty()) {
                    postsMenu.setVisibility(View.GONE);
                } else {
                    postsMenu.setVisibility(View.VISIBLE);
                }
                // Each loadFeed replaces the listener, so the click always uses the latest tag
                // feed.
                tweetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginGuard.runOrPromptLogin(getActivity(), level,
                                new Action() {
                                    @Override
                                    public void execute() {
                                        postsMenu.collapse();
                                        // Tags are joined with single spaces and URL-encoded, e.g.
                                        // tags "#a" and "#b" become "#a #b" and then "%23a+%23b"
                                        // in the text parameter.
                                        String url = String.format(
                                                "https://twitter.com/intent/tweet?text=%s",
                                                (URLEncoder.encode(StringUtils
                                                        .join(tweetFeed
                                                                .getTags(), " "))));
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW, Uri
                                                        .parse(url));
                                        // Every activity able to view the URL is listed; if a
                                        // package name starts with "com.twitter", the intent is
                                        // pinned to it (the last match wins), otherwise any
                                        // handler such as a browser may open it.
                                        List<ResolveInfo> matches = getActivity()
                                                .getPackageManager()
                                                .queryIntentActivities(intent, 0);
                                        for (ResolveInfo info : matches) {
                                            if (info.activityInfo.packageName
                                                    .toLowerCase().startsWith(
                                                            "com.twitter")) {
                                                intent.setPackage(info.activityInfo.packageName);
                                            }
                                        }
                                        startActivity(intent);
                                    }
                                });
                    }
                });

            }
        });
    }

    private void setupMenuListener() {
        postsMenu
                .setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        // The overlay covers the feed only while the action menu is expanded.
                        overlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onMenuCollapsed() {
                        overlay.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /*
     * Hook into the event bus and add new posts that match this feed's mode
     * to the adapter.
     */

    public void onEvent(
            ItemChangedEvent itemChangedEvent) {
        // Typed as Comparable so either post class fits; it stays null for unknown types or a
        // mismatched published state.
        Comparable post = null;
        if (itemChangedEvent.type.equals("instagram")) {
            InstagramPost instagramPost = new InstagramPost(
                    JsonParser.parse(itemChangedEvent.data));
            // Published posts belong to the approved tab (1) and unpublished ones to the pending
            // tab (0); anything else is dropped.
            if ((instagramPost.isPublished() && mode == 1)
                    || (!instagramPost.isPublished() && mode == 0)) {
                post = instagramPost;
            }
        } else if (itemChangedEvent.type.equals("twitter")) {
            TwitterPost twitterPost = new TwitterPost(
                    JsonParser.parse(itemChangedEvent.data));
            if ((twitterPost.isPublished() && mode == 1)
                    || (!twitterPost.isPublished() && mode == 0)) {
                post = twitterPost;
            }
        }
        // Posts arriving before the adapter is built are discarded.
        if (adapter != null && post != null)
            adapter.addItem(post);
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        if (mode == 1) {
            feedLoader
                    .loadAll(new ResultCallback<TimelinePosts>() {
                        @Override
                        public void onResult(boolean success,
                                TimelinePosts timelinePosts) {
                            // The handler is completed before success is checked, so the refresh
                            // indicator stops even when loading fails.
                            if (handler != null)
                                handler.complete();
                            if (success && isAttached()) {
                                // After loadAll succeeds, the posts are read again through
                                // loadAsync rather than taken from timelinePosts.
                                feedLoader
                                        .loadAsync(new ActivityBoundCallback<TimelinePosts>(
                                                SocialFeedFragment.this) {
                                            @Override
                                            public void onResult(
                                                    boolean offline,
                                                    TimelinePosts posts) {
                                                // A user refresh (non-null handler) replaces the
                                                // items; a background refresh only adds new ones.
                                                if (handler != null) {
                                                    adapter.setItems(posts);
                                                } else {
                                                    adapter.addNewItems(posts);
                                                    if (pendingRefresh) {
                                                        adapter.resetItems();
                                                        pendingRefresh = false;
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Pending mode builds a new layout manager, scroll listener and adapter on each
            // refresh instead of updating the old adapter.
            feedLoader.getPosts(
                    new ResultCallback<TimelinePosts>() {
                        @Override
                        public void onResult(final boolean success,
                                TimelinePosts posts) {
                            if (handler != null)
                                handler.complete();
                            if (success && isAttached()) {
                                layoutManager = new LinearLayoutManager(
                                        getActivity());
                                GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener<>(
                                        feedLoader, getView(),
                                        layoutManager, false);
                                adapter = new CardAdapter(
                                        getActivity(), level, posts,
                                        scrollListener, getView());
                                recyclerView
                                        .setLayoutManager(layoutManager);
                                recyclerView.setHasFixedSize(false);
                                recyclerView.setAdapter(newAdapter(adapter));
                                recyclerView.addOnScrollListener(scrollListener);
                                adapter.resetItems();
                            }
                        }
                    });
        }
        timelineLoader
                .loadAll(new ResultCallback<TweetFeed>() {
                    @Override
                    public void onResult(final boolean success,
                            TweetFeed feed) {
                        if (success && isAttached()) {
                            // Only a changed tag feed rewires the tweet button and menu visibility
                            // through loadFeed.
                            if (!SocialFeedFragment.this.feed.equals(feed)) {
                                SocialFeedFragment.this.feed = feed;
                                loadFeed();
                            }
                        }
                    }
                });
    }

    @Override
    protected void bindContent() {
        loadAdapter();
    }

    protected void loadAdapter() {
        // Runs in both modes to build the first list; the callback's first boolean, named offline
        // in the other ActivityBoundCallback overrides here, is not read.
        feedLoader.loadAsync(new ActivityBoundCallback<TimelinePosts>(this) {
            @Override
            public void onResult(boolean success, TimelinePosts posts) {
                layoutManager = new LinearLayoutManager(getActivity());
                GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener<>(
                        feedLoader, getView(), layoutManager, false);
                adapter = new CardAdapter(getActivity(),
                        level, posts, scrollListener, getView());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(newAdapter(adapter));
                recyclerView.addOnScrollListener(scrollListener);
                // Progress is hidden only after the adapter is attached, so the first background
                // refresh works on a built list.
                hideProgress();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_feed;
    }

}
