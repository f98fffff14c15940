/*
 * Loads and posts comments for one item, picking the backing service from the "type" argument.
 * Every service is used only through fetchUserRecord, which loads the list, and postUserText,
 * which adds a comment. onCreate reads the arguments and picks the service, and bindContent hides
 * progress, which leads onProgressHidden to load the list. A successful post reloads the list and
 * broadcasts a PostEvent on the default EventBus, while PostEvents typed "Comment" that reach this
 * fragment replace the matching item in the adapter. The bus registration lasts from onViewCreated
 * to onDestroyView.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Comment;
import io.aida.plato.model.CommentList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.BlogRepository;
import io.aida.plato.repository2.ConversationManager;
import io.aida.plato.repository2.NotificationReactionsService;
import io.aida.plato.repository2.PostLikesService;
import io.aida.plato.repository2.PresentationLikesService;
import io.aida.plato.repository2.PrivateMessageRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserRepository;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

// The comments of a post, notification, presentation, private message or blog, and a box to add one
public class CommentsFragment extends StarterFragment {

    /**
     * Null until the first load succeeds; onEvent checks for that because events can arrive before
     * it is set.
     */
    private CommentsAdapter adapter;
    private View overlay;
    private EditText commentEdit;
    private ProgressWheel postingProgress;
    private RecyclerView commentsList;
    private ProgressWheel overlayProgress;
    private View editContainer;
    private TextView commentsLabel;
    /**
     * Selects the service in onCreate and is also the type given to the PostEvent broadcast after
     * a post.
     */
    private String type;
    protected String identity;
    private String featureId;
    private boolean votable;
    private UserRepository commentsRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        identity = bundle.getString("identity");
        featureId = bundle.getString("feature_id");
        votable = bundle.getBoolean("votable", false);

        // Type names match exactly, case included, e.g. "Post" picks PostLikesService and
        // "Conversation" picks ConversationManager.
        switch (type) {
            case "Post":
                commentsRepository = new PostLikesService(getActivity(), level, featureId);
                break;
            case "Notification":
                commentsRepository = new NotificationReactionsService(getActivity(), level);
                break;
            case "Presentation":
                commentsRepository = new PresentationLikesService(getActivity(), level, featureId);
                break;
            case "PrivateMessage":
                commentsRepository = new PrivateMessageRepository(getActivity(), level);
                break;
            case "Blog":
                commentsRepository = new BlogRepository(getActivity(), level, featureId);
                break;
            case "Conversation":
                commentsRepository = new ConversationManager(getActivity(), level);
                break;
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
        // The layout's post card is hidden, so this screen shows only the comments.
        getView().findViewById(R.id.forum_post_card).setVisibility(View.GONE);
        // Turning nested scrolling off stops the list from taking scroll events for itself inside
        // a scrolling parent.
        commentsList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView ties the subscription to the view's
        // life, so onEvent is not called once the views are gone.
        EventBus.getDefault().register(this);
    }

    /**
     * The default EventBus delivers every PostEvent to this method by its parameter type; only
     * those typed "Comment" are used, their data parsed as one Comment.
     */
    public void onEvent(PostEvent event) {
        if (adapter != null && event.type.equals("Comment")) {
            adapter.replaceItem(new Comment(JsonParser.parse(event.data)));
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
        loadComments();
    }

    private void loadComments() {
        // The list is hidden and the overlay spinner shown until the fetch answers; on failure
        // both stay as they are, because the callback acts only on success.
        commentsList.setVisibility(View.GONE);
        overlay.setVisibility(View.VISIBLE);
        overlayProgress.spin();
        commentsRepository.fetchUserRecord(identity, new ResultCallback<CommentList>() {
            @Override
            public void onResult(boolean success, CommentList result) {
                if (success && isAttached()) {
                    commentsList.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.GONE);
                    // For example, 3 results give "3 comments"; the word is fixed English text,
                    // not taken from strings.
                    commentsLabel.setText(String.valueOf(result.size()) + " comments");
                    // A new adapter is built on each load, so the reload after a post replaces the
                    // whole list rather than appending to it.
                    adapter = new CommentsAdapter(getActivity(), level, result, featureId, votable);
                    commentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    commentsList.setHasFixedSize(true);
                    // The RecyclerView is given what newAdapter returns, while the field keeps the
                    // plain CommentsAdapter that onEvent updates.
                    commentsList.setAdapter(newAdapter(adapter));
                }
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applySecondaryColor(editContainer);
        palette.applySurfaceColors(Arrays.asList(new TextView[]{commentEdit}));
        postingProgress.setBarColor(palette.textOnCardColor());
        commentEdit.setHint(strings.getString("comment.labels.comments_hint"));
    }

    @Override
    public void setupData() {
        postingProgress.setVisibility(View.GONE);
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action posts; any other action skips straight to the return below.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String commentText = commentEdit.getText().toString();
                    // Empty text shows a toast and returns true, consuming the action without
                    // posting.
                    if (StringUtils.isEmpty(commentText)) {
                        Toasts.showSecondaryToast(getActivity(), strings.getString("comment.message.validation"));
                        return true;
                    }

                    postingProgress.setVisibility(View.VISIBLE);
                    postingProgress.spin();
                    // The raw text is sent as typed, and the reply string from the service becomes
                    // the PostEvent's data.
                    commentsRepository.postUserText(identity, commentText, new ResultCallback<String>() {
                        @Override
                        public void onResult(boolean success, String result) {
                            if (isAttached()) {
                                postingProgress.setVisibility(View.GONE);
                                if (success) {
                                    // After success the field is cleared, the list is fetched
                                    // again from the service, and the reply is broadcast so other
                                    // subscribers can update.
                                    commentEdit.setText("");
                                    loadComments();
                                    EventBus.getDefault().post(new PostEvent(result, type));
                                    Toasts.showAltToast(getActivity(), strings.getString("comment.message.success"));
                                } else {
                                    Toasts.showToast(getActivity(), strings.getString("comment.message.error"));
                                }
                            }
                        }
                    });
                }
                // False is also returned after a post has started, which leaves the editor's own
                // Done handling to run.
                return false;
            }
        });

        // Without an attendee identity for this level, the field is disabled and its hint says a
        // login is needed to post.
        if (!AppPreferences.hasAttendeeIdentity(getActivity(), level)) {
            commentEdit.setEnabled(false);
            commentEdit.setHint(strings.getString("comment.message.login_to_post"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forum_post_comments;
    }
}
