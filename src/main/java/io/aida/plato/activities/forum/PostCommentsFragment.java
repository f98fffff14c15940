/*
 * Shows one forum item with its comments, and lets the user add a comment and up- or down-vote the
 * item. onCreate chooses the comment repository from the "type" argument. setupViews looks up the
 * views and tints the vote icons. bindContent hides progress, and the progress-hidden hook then
 * draws the post card and fetches the comments. Votes are handled in two stages: the button
 * changes at once, then the result is reconciled when the request finishes. Each vote or comment
 * change is broadcast as a PostEvent on EventBus, and this fragment also listens for comment
 * events while its view exists.
 */
package io.aida.plato.activities.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.CommentsAdapter;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.model.Bookmark;
import io.aida.plato.model.Comment;
import io.aida.plato.model.CommentList;
import io.aida.plato.model.Post;
import io.aida.plato.model.UserItemRecord;
import io.aida.plato.repository2.AbstractActionRepository;
import io.aida.plato.repository2.BlogRepository;
import io.aida.plato.repository2.DownVoteService;
import io.aida.plato.repository2.AbstractActionRepository;
import io.aida.plato.repository2.NotificationReactionsService;
import io.aida.plato.repository2.PostLikesService;
import io.aida.plato.repository2.PresentationLikesService;
import io.aida.plato.repository2.PrivateMessageRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UpVoteService;
import io.aida.plato.repository2.UserRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class PostCommentsFragment extends StarterFragment {

    private CommentsAdapter adapter;
    private View overlay;
    private EditText commentEdit;
    private ProgressWheel postingProgress;
    private RecyclerView commentsList;
    private ProgressWheel overlayProgress;
    private PrettyTime timeFormatter;
    private View editContainer;
    private StringResolver labels;
    private TextView commentsLabel;
    private String type;
    private String identity;
    private String featureId;
    /**
     * Set once in onCreate from the item type. It serves both for fetching comments
     * (fetchUserRecord) and for posting them (postUserText).
     */
    private UserRepository commentsRepository;

    public ImageView dotView, commentButton, upvoteButton, downvoteButton;
    public View bottomBar, bottomSeparator;
    public View postCard;
    public TextView sourceName, createdTime, topDescription, commentsCount, upvoteCount, downvoteCount, titleText;
    public AspectImageView contentImage;
    /**
     * Replaced with the server's copy after each successful vote, and again in bindPost. Vote
     * stores and the card always use the latest value.
     */
    private Post post;
    private Bitmap commentsBitmap;
    private Bitmap upvoteBitmap;
    private Bitmap downvoteBitmap;
    private Bitmap upvoteFilledBitmap;
    private Bitmap downvoteFilledBitmap;
    /**
     * Passed unchanged to CommentsAdapter. This fragment does not use it itself.
     */
    private boolean votable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        type = bundle.getString("type");

        post = new Post(JsonParser.parse(bundle.getString("post")));
        identity = bundle.getString("identity");
        featureId = bundle.getString("feature_id");
        votable = bundle.getBoolean("votable", false);

        // The repository depends on the kind of item the comments belong to
        switch (type) {
            case "Post": {
                commentsRepository = new PostLikesService(getActivity(), level, featureId);
                break;
            }
            case "Notification": {
                commentsRepository = new NotificationReactionsService(getActivity(), level);
                break;
            }
            case "Presentation": {

                commentsRepository = new PresentationLikesService(getActivity(), level, featureId);
                break;
            }
            case "PrivateMessage": {
                commentsRepository = new PrivateMessageRepository(getActivity(), level);
                break;
            }
            case "Blog": {

                commentsRepository = new BlogRepository(getActivity(), level, featureId);
                break;
            }
        }

    }

    @Override
    public void setupViews() {
        commentsList = (RecyclerView) getView().findViewById(R.id.list);
        overlay = getView().findViewById(R.id.overlay);
        commentEdit = (EditText) getView().findViewById(R.id.comment_edit);
        postingProgress = (ProgressWheel) getView().findViewById(R.id.posting_progress);
        overlayProgress = (ProgressWheel) getView().findViewById(R.id.overlay_progress);
        editContainer = getView().findViewById(R.id.edit_container);
        commentsLabel = (TextView) getView().findViewById(R.id.comments_label);

        // Post views
        postCard = getView().findViewById(R.id.forum_post_card);
        sourceName = (TextView) getView().findViewById(R.id.source_name);
        createdTime = (TextView) getView().findViewById(R.id.created_time);
        topDescription = (TextView) getView().findViewById(R.id.top_description);
        titleText = (TextView) getView().findViewById(R.id.title_text);
        contentImage = (AspectImageView) getView().findViewById(R.id.content_image);
        dotView = (ImageView) getView().findViewById(R.id.dot);
        commentButton = (AspectImageView) getView().findViewById(R.id.comment);
        upvoteButton = (AspectImageView) getView().findViewById(R.id.upvote);
        downvoteButton = (AspectImageView) getView().findViewById(R.id.downvote);
        commentsCount = (TextView) getView().findViewById(R.id.comments_count);
        upvoteCount = (TextView) getView().findViewById(R.id.upvote_count);
        downvoteCount = (TextView) getView().findViewById(R.id.downvote_count);
        bottomSeparator = getView().findViewById(R.id.bottom_separator);
        bottomBar = getView().findViewById(R.id.bottom_bar);

        // All four vote icons and the comment icon are tinted once here with the palette's
        // secondary colour. The set*Filled and set*Outline methods only swap between these cached
        // bitmaps.
        commentsBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.comments, palette.secondaryColor());
        commentButton.setImageBitmap(commentsBitmap);

        upvoteBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.upvote, palette.secondaryColor());
        downvoteBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.downvote, palette.secondaryColor());
        upvoteFilledBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.upvote_filled, palette.secondaryColor());
        downvoteFilledBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.downvote_filled, palette.secondaryColor());

        Bitmap selectedBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.circle_selected, palette.textOnCardColor());
        upvoteButton.setImageBitmap(upvoteBitmap);
        downvoteButton.setImageBitmap(downvoteBitmap);
        dotView.setImageBitmap(selectedBitmap);

        // Relative times such as "3 minutes ago" follow the locale configured for this level, not
        // the device locale.
        timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(getActivity(), level));
        labels = new StringResolver(getActivity(), level);
        // Nested scrolling is disabled so the list scrolls along with the surrounding layout that
        // also holds the post card.
        commentsList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is tied to the view's lifetime and undone in onDestroyView. Events that
        // arrive while no view exists are not received.
        EventBus.getDefault().register(this);
    }

    public void onEvent(PostEvent event) {

        // Only events whose type is "Comment" are handled. Their data is parsed into a Comment and
        // swapped into the adapter. Events posted by this fragment use the item type or the post
        // name, so they reach here but are ignored unless that value is "Comment".
        Comment comment = event.type.equals("Comment") ? new Comment(JsonParser.parse(event.data)) : null;
        // The adapter is null until the first comments load succeeds, and events that arrive
        // before then are dropped.
        if (adapter != null && comment != null) {
            adapter.replaceItem(comment);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void bindContent() {
        hideProgress();
    }

    @Override
    protected void onProgressHidden() {
        refreshPost();
        loadComments();
    }

    private void refreshPost() {
        // showPostCard runs first and hides the content image. bindPostDetails shows the image
        // again only when the post has an image URL, so a post without one never shows a stale
        // image.
        showPostCard();
        bindPost(this.post);
    }

    private void loadComments() {
        // The list is hidden behind a spinning overlay while the fetch runs.
        commentsList.setVisibility(View.GONE);
        overlay.setVisibility(View.VISIBLE);
        overlayProgress.spin();
        commentsRepository.fetchUserRecord(identity, new ResultCallback<CommentList>() {
            @Override
            public void onResult(boolean success, CommentList result) {
                // The result can arrive after the fragment is detached, so views are touched only
                // while it is attached. On failure the overlay is removed but the list stays
                // hidden, leaving only the toast.
                if (success && isAttached()) {
                    commentsList.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.GONE);
                    showComments(result);
                } else if (isAttached()) {
                    overlay.setVisibility(View.GONE);
                    Toasts.showToast(getActivity(), "Loading comments failed");
                }
            }
        });
    }

    private void showComments(CommentList result) {
        // Example: a list of three comments sets the label to "3 comments". The count comes from
        // the fetched list, not from the post's comments count.
        commentsLabel.setText(String.valueOf(result.size()) + " comments");
        LinearLayoutManager mgr = new LinearLayoutManager(getActivity());
        // A new adapter is built on every load, so earlier comment edits are replaced by the fresh
        // result. It goes through newAdapter before being attached.
        adapter = new CommentsAdapter(getActivity(), level, result, featureId, votable);
        commentsList.setLayoutManager(mgr);
        commentsList.setHasFixedSize(true);
        commentsList.setAdapter(newAdapter(adapter));
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applySecondaryColor(editContainer);
        palette.applySurfaceColors(Arrays.asList(new TextView[]{commentEdit}));
        postingProgress.setBarColor(palette.textOnCardColor());
        commentEdit.setHint(labels.getString("comment.labels.comments_hint"));
        bottomSeparator.setBackgroundColor(palette.textOnCardColor());

        // Only the source, time, description and comment-count texts are styled as card text. The
        // title and vote counts are not in this list.
        palette.applyCardAndTexts(postCard, Arrays.asList(new TextView[]{sourceName, createdTime, topDescription, commentsCount}), new ArrayList<TextView>());
    }

    @Override
    public void setupData() {
        postingProgress.setVisibility(View.GONE);
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME "done" action submits a comment. Other actions fall through and
                // return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String commentText = commentEdit.getText().toString();
                    if (StringUtils.isEmpty(commentText)) {
                        Toasts.showSecondaryToast(getActivity(), labels.getString("comment.message.validation"));
                        // An empty comment shows a validation toast and returns true, which
                        // consumes the action so the keyboard stays open.
                        return true;
                    }

                    postingProgress.setVisibility(View.VISIBLE);
                    postingProgress.spin();
                    // The progress wheel runs until the callback arrives. While it runs, another
                    // "done" press sends a second request.
                    commentsRepository.postUserText(identity, commentText, new ResultCallback<String>() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (isAttached()) {
                                postingProgress.setVisibility(View.GONE);
                                if (success) {
                                    // After a successful post the field is cleared and the
                                    // comments are fetched again, so the new comment appears from
                                    // the server's list.
                                    commentEdit.setText("");
                                    loadComments();
                                    // The event carries the server's response and the item type,
                                    // which tells other screens that this item changed.
                                    EventBus.getDefault().post(new PostEvent(result, type));
                                    Toasts.showAltToast(getActivity(), labels.getString("comment.message.success"));
                                }
                                else {
                                    Toasts.showToast(getActivity(), labels.getString("comment.message.error"));
                                }
                            }
                        }
                    });
                }

                // The action is not consumed after a submit, so the IME's default handling for
                // "done" still runs.
                return false;
            }
        });


        upvoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voting needs a logged-in attendee. LoginGuard runs the action only in that case
                // and otherwise prompts for login.
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {

                    @Override
                    public void execute() {

                        // This record pairs the attendee identity with the post id. It is cached
                        // after a successful upvote and handed to storeItem after a successful
                        // removal.
                        JSONObject json = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                                .put("item_id", post.getId()).build();

                        final Bookmark upvote = new Bookmark(json);

                        final AbstractActionRepository upvoteStore = createUpvoteStore(getActivity(), level);
                        final AbstractActionRepository downvoteStore = createDownvoteStore(getActivity(), level);

                        // Whether the user has already upvoted is decided by the local upvote
                        // store, not by the server. No cached item means this tap adds a vote, and
                        // a cached item means it removes one.
                        if (upvoteStore.getItem(post.getId()) == null) {

                            // One additional upvote
                            setUpvoteFilled();
                            upvoteButton.setAlpha(0.5f);
                            upvoteStore.like(post, new ResultCallback<String>() {

                                @Override
                                public void onResult(boolean success, String result) {

                                    upvoteButton.setAlpha(1f);
                                    if (success) {

                                        // The new upvote is cached, and any existing downvote
                                        // record is passed to downvoteStore.storeItem. The icons
                                        // then show the upvote as filled and the downvote as an
                                        // outline.
                                        upvoteStore.cacheItem(upvote, true);
                                        UserItemRecord downvote = (UserItemRecord) downvoteStore.getItem(post.getId());
                                        if (downvote != null) {
                                            downvoteStore.storeItem(downvote);
                                        }

                                        // The server's response becomes the current post, so the
                                        // counts shown on the card come from the server rather
                                        // than local arithmetic.
                                        post = new Post(JsonParser.parse(result));
                                        if (isAttached()) {
                                            setDownvoteOutline();
                                            setUpvoteFilled();
                                            refreshPost();
                                        }

                                        EventBus.getDefault().post(new PostEvent(result, post.getName()));
                                    } else {
                                        if (isAttached()) {
                                            Toasts.showToast(getActivity(), "Up Vote failed");
                                        }
                                        // On failure the optimistic fill is undone even when the
                                        // fragment is detached, because only the toast is guarded.
                                        setUpvoteOutline();
                                    }
                                }
                            });
                        } else {

                            // One vote less
                            upvoteButton.setAlpha(0.5f);
                            upvoteStore.unlike(post, new ResultCallback<String>() {

                                @Override
                                public void onResult(boolean success, String result) {

                                    upvoteButton.setAlpha(1f);
                                    if (success) {

                                        upvoteStore.storeItem(upvote);
                                        post = new Post(JsonParser.parse(result));
                                        if (isAttached()) {
                                            setUpvoteOutline();
                                            refreshPost();
                                        }

                                        EventBus.getDefault().post(new PostEvent(result, post.getName()));
                                    } else {
                                        if (isAttached()) {
                                            Toasts.showToast(getActivity(), "Post Removing Up Vote failed");
                                        }
                                    }
                                }
                            });

                        }
                    }
                });
            }
        });

        downvoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {

                    @Override
                    public void execute() {

                        JSONObject json = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                                .put("item_id", post.getId()).build();

                        final UserItemRecord downvote = new UserItemRecord(json);

                        final AbstractActionRepository downvoteStore = createDownvoteStore(getActivity(), level);
                        final AbstractActionRepository upvoteStore = createUpvoteStore(getActivity(), level);

                        // Mirrors the upvote handler with the two stores swapped. A downvote is
                        // recorded as a UserItemRecord, where an upvote is a Bookmark.
                        if (downvoteStore.getItem(post.getId()) == null) {

                            setDownvoteFilled();
                            downvoteButton.setAlpha(0.5f);
                            downvoteStore.like(post, new ResultCallback<String>() {

                                @Override
                                public void onResult(boolean success, String result) {

                                    downvoteButton.setAlpha(1f);
                                    if (success) {

                                        // Caches the new downvote and passes any existing upvote
                                        // record to upvoteStore.storeItem. The upvote icon is then
                                        // shown as an outline.
                                        downvoteStore.cacheItem(downvote, true);

                                        Bookmark existingUpvote = (Bookmark) upvoteStore.getItem(post.getId());
                                        if (existingUpvote != null) {
                                            upvoteStore.storeItem(existingUpvote);
                                        }

                                        post = new Post(JsonParser.parse(result));
                                        if (isAttached()) {
                                            setUpvoteOutline();
                                            setDownvoteFilled();
                                            refreshPost();
                                        }

                                        EventBus.getDefault().post(new PostEvent(result, post.getName()));

                                    } else {
                                        if (isAttached()) {
                                            Toasts.showToast(getActivity(), "Down Vote failed");
                                        }
                                        // Like the upvote path, the optimistic fill is reverted
                                        // whether or not the fragment is still attached.
                                        setDownvoteOutline();
                                    }
                                }
                            });
                        } else {
                            downvoteButton.setAlpha(0.5f);
                            downvoteStore.unlike(post, new ResultCallback<String>() {

                                @Override
                                public void onResult(boolean success, String result) {

                                    downvoteButton.setAlpha(1f);
                                    if (success) {
                                        downvoteStore.storeItem(downvote);
                                        post = new Post(JsonParser.parse(result));
                                        if (isAttached()) {
                                            setDownvoteOutline();
                                            refreshPost();
                                        }

                                        EventBus.getDefault().post(new PostEvent(result, post.getName()));
                                    } else {
                                        if (isAttached()) {
                                            Toasts.showToast(getActivity(), "Post Removing Down Vote failed");
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        // Users without an attendee identity cannot type a comment, and the hint asks them to log
        // in instead.
        if (!AppPreferences.hasAttendeeIdentity(getActivity(), level)) {
            commentEdit.setEnabled(false);
            commentEdit.setHint(labels.getString("comment.message.login_to_post"));
        }
    }

    public void showPostCard() {
        postCard.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        topDescription.setVisibility(View.VISIBLE);
    }

    public void bindPost(Post post) {
        // Timestamps are formatted with the PrettyTime instance built in setupViews, so bindPost
        // must not run before setupViews.
        createdTime.setText(timeFormatter.format(post.getCreatedAt()));

        if (StringUtils.isNotEmpty(post.getDescription())) {
            topDescription.setVisibility(View.VISIBLE);
            topDescription.setText(post.getDescription());
        } else {
            topDescription.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(post.getTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(post.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }

        sourceName.setText(post.getLocation());
        // The bound post becomes the fragment's current post. Later vote stores, which are keyed
        // on its feature selection id, use it.
        this.post = post;
        bindPostDetails(post);
    }

    private void bindPostDetails(final Post post) {
        if (StringUtils.isNotEmpty(post.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadImage(post.getImageUrl());
        }

        // formatCount turns zero into an empty string. For example, 0 comments shows a blank count
        // with an empty content description, and 4 shows "4" read as "4 Comments".
        String comments = formatCount(post.getCommentsCount());
        commentsCount.setText(comments);
        if (StringUtils.isNotEmpty(comments)) {
            commentsCount.setContentDescription(comments + " Comments");
        }
        else {
            commentsCount.setContentDescription("");
        }

        // Unlike the comments count, this does not go through formatCount, so a zero upvote count
        // is shown as "0".
        String upVotes = String.valueOf(post.getUpVotesCount());
        upvoteCount.setText(upVotes);
        if (StringUtils.isNotEmpty(upVotes)) {
            upvoteCount.setContentDescription(upVotes + " Up Votes");
        }
        else {
            upvoteCount.setContentDescription("");
        }

        // Vote icon state depends on the locally cached votes, so it is set only for logged-in
        // users and only when the post has an id. Otherwise the icons keep their current bitmaps.
        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {

            @Override
            public void execute() {

                if (post.getId() != null) {
                    AbstractActionRepository upvotes = createUpvoteStore(getActivity(), level);
                    Bookmark bookmark = (Bookmark) upvotes.getItem(post.getId());
                    if (bookmark != null) {
                        setUpvoteFilled();
                    }
                    else {
                        setUpvoteOutline();
                    }

                    AbstractActionRepository downvotes = createDownvoteStore(getActivity(), level);
                    UserItemRecord downvote = (UserItemRecord) downvotes.getItem(post.getId());
                    if (downvote != null) {
                        setDownvoteFilled();
                    }
                    else {
                        setDownvoteOutline();
                    }
                }
            }
        });
    }

    private String formatCount(Integer count) {
        // Example: 0 gives "" and 12 gives "12". A null count throws NullPointerException when it
        // is unboxed for the comparison.
        return count == 0 ? "" : String.valueOf(count);
    }

    private void loadImage(String url) {
        Picasso.get().load(url)
                .placeholder(R.drawable.image_loading_placeholder)
                .into(contentImage);
    }

    private UpVoteService createUpvoteStore(Context ctx, OrganisationLevel level) {
        // A new service is built on each call, keyed on the current post's feature selection id
        // rather than the fragment's featureId argument.
        return new UpVoteService(ctx, level, post.getFeatureSelectionId());
    }

    private DownVoteService createDownvoteStore(Context ctx, OrganisationLevel level) {
        return new DownVoteService(ctx, level, post.getFeatureSelectionId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forum_post_comments;
    }

    public void setUpvoteFilled() {
        upvoteButton.setImageBitmap(upvoteFilledBitmap);
    }

    public void setUpvoteOutline() {
        upvoteButton.setImageBitmap(upvoteBitmap);
    }

    public void setDownvoteFilled() {
        downvoteButton.setImageBitmap(downvoteFilledBitmap);
    }

    public void setDownvoteOutline() {
        downvoteButton.setImageBitmap(downvoteBitmap);
    }
}
