/*
 * Shows a list of comments as cards in a RecyclerView and lets a logged-in user up-vote or
 * down-vote each one. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off
 * to createCommentViewHolder and bindViewHolder. Binding fills the card from the Comment and, when
 * voting is enabled, reads the local up-vote and down-vote repositories to pick filled or empty
 * icons. Clicks on the vote icons use the same repositories to send the vote, update the cache and
 * post a PostEvent. The four tinted icon bitmaps, the theme and the settings are built once in the
 * constructor and shared by every holder.
 */
package io.aida.plato.activities.posts;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.ComparableListAdapter;
import io.aida.plato.model.Bookmark;
import io.aida.plato.model.Comment;
import io.aida.plato.model.CommentList;
import io.aida.plato.model.App;
import io.aida.plato.model.Standing;
import io.aida.plato.model.User;
import io.aida.plato.model.UserItemRecord;
import io.aida.plato.repository2.AbstractActionRepository;
import io.aida.plato.repository2.DownVoteCommentRepository;
import io.aida.plato.repository2.AbstractActionRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UpVoteCommentRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Items come from the CommentList given to the constructor; the same list is passed to the
 * superclass and read here by position.
 */
public class CommentsAdapter extends ComparableListAdapter {

    private final ThemeStyler theme;
    private OrganisationLevel identity;
    private CommentList items3;

    private Context context;
    private String featureId;
    private LayoutInflater inflater;
    private PrettyTime timeFormatter;
    /**
     * When false, bindViewHolder hides the vote bar and skips every repository lookup.
     */
    private boolean votable;
    /**
     * Current App settings taken once at construction; bindStanding reads its standing feature
     * flag.
     */
    private final App settings;
    private AvatarLoader bindingHelper;

    /**
     * Vote icons tinted with the theme's secondary color in the constructor; holders only swap
     * between these shared bitmaps, so binding and clicking never tint anything.
     */
    private Bitmap downVoteBitmap;
    private Bitmap downVoteFilledBitmap;
    private Bitmap upVoteBitmap;
    private Bitmap upVoteFilledBitmap;

    public CommentsAdapter(Context context, OrganisationLevel identity, CommentList items3, String featureId, boolean votable) {
        super(items3);
        // The relative-time formatter uses the locale AppConfig returns for this organisation
        // level.
        timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, identity));
        this.identity = identity;
        this.items3 = items3;
        this.context = context;
        this.featureId = featureId;
        this.votable = votable;
        theme = new ThemeStyler(context, identity);
        settings = identity.createStore(context).current();
        upVoteBitmap = ImageUtils.tintedBitmap(context, R.drawable.upvote, theme.secondaryColor());
        downVoteBitmap = ImageUtils.tintedBitmap(context, R.drawable.downvote, theme.secondaryColor());
        upVoteFilledBitmap = ImageUtils.tintedBitmap(context, R.drawable.upvote_filled, theme.secondaryColor());
        downVoteFilledBitmap = ImageUtils.tintedBitmap(context, R.drawable.downvote_filled, theme.secondaryColor());
    }

     public ViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created on first use and reused for every later card.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = inflater.inflate(R.layout.comment_card, parent, false);
        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

     public void bindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled, so each visibility and text below is set on every bind rather than
        // assumed from the layout.
        holder.logoUserImage.setVisibility(View.VISIBLE);
        final Comment comment = items3.get(position);
        // Example: a comment whose getNetVotes gives 3 shows "3" with the content description "3
        // Up Votes" for screen readers.
        if (votable) {
            holder.showBottomBar();
            String netVotesCount = String.valueOf(comment.getNetVotes());
            holder.upVoteCount.setText(netVotesCount);
            if (StringUtils.isNotBlank(netVotesCount)) {
                holder.upVoteCount.setContentDescription(netVotesCount + " Up Votes");
            } else {
                holder.upVoteCount.setContentDescription("");
            }
        } else {
            holder.hideBottomBar();
        }
        // position and comment are stored so the click listeners installed in the ViewHolder
        // constructor act on the comment bound last.
        holder.position = position;
        holder.createdTime.setText(timeFormatter.format(comment.getDate()));
        // A blank text hides the description with GONE, so the card shrinks instead of showing an
        // empty line.
        if (StringUtils.isNotBlank(comment.getText())) {
            holder.topDescription.setVisibility(View.VISIBLE);
            holder.topDescription.setText(comment.getText());
        } else {
            holder.topDescription.setVisibility(View.GONE);
        }
        holder.sourceName.setText(comment.getLocation());
        holder.comment = comment;
        User commentUser = comment.getUser();
        // Standing appears only when the settings enable it and the user has one; see
        // bindStanding.
        holder.bindStanding(commentUser.getStanding());
        // The status drawable is set on the avatar before AvatarLoader loads the user's photo URL
        // and first name into the same view.
        holder.logoUserImage.setImageResource(comment.getStatus());
        bindingHelper = new AvatarLoader();
        bindingHelper.load(holder.logoUserImage, commentUser.getPhotoUrl(), commentUser.getFirstName());

        // Vote icons are refreshed only inside this action; when it does not run, the comment has
        // no id, or voting is off, the icons keep whatever applyTheme or an earlier bind left on
        // this recycled holder.
        LoginGuard.runIfLoggedIn(context, identity, new Action() {
            @Override
            public void execute() {
                String itemId = comment.getId();
                if (itemId != null && votable) {
                    AbstractActionRepository bookmarkRepository = createUpVoteRepository(context, identity);
                    // A cached Bookmark for this comment id shows the up-vote filled, and a cached
                    // UserItemRecord from the down-vote repository shows the down-vote filled; the
                    // two are checked independently.
                    Bookmark bookmark = (Bookmark) bookmarkRepository.getItem(comment.getId());
                    if (bookmark != null) {
                        holder.showUpVoteFilled();
                    } else {
                        holder.showUpVoteEmpty();
                    }
                    AbstractActionRepository downVoteRepository = createDownVoteRepository(context, identity);
                    UserItemRecord userItemRecord = (UserItemRecord) downVoteRepository.getItem(comment.getId());
                    if (userItemRecord != null) {
                        holder.showDownVoteFilled();
                    } else {
                        holder.showDownVoteEmpty();
                    }
                }
            }
        });
    }

    /**
     * A new repository is built for each lookup and each click, always scoped to this adapter's
     * featureId.
     */
    private AbstractActionRepository createUpVoteRepository(Context context, OrganisationLevel identity) {
        return new UpVoteCommentRepository(context, identity, featureId);
    }

    private AbstractActionRepository createDownVoteRepository(Context context, OrganisationLevel identity) {
        return new DownVoteCommentRepository(context, identity, featureId);
    }

    @Override
    public int getItemCount() {
        return items3.size();
    }

    /**
     * Card holder whose constructor binds the views, applies the theme and installs the vote click
     * handlers once; bindViewHolder later swaps in the comment those handlers act on.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.bottom_bar)
        public View bottomBar;

        @BindView(R.id.bottom_separator)
        public View bottomSeparator;

        @BindView(R.id.created_time)
        public TextView createdTime;

        @BindView(R.id.downvote)
        public ImageView downVoteImage;

        @BindView(R.id.source_image_profile)
        public AvatarView logoUserImage;

        @BindView(R.id.source_name)
        public TextView sourceName;

        @BindView(R.id.standing_container)
        public View standingContainer;

        @BindView(R.id.standing_image)
        public ImageView standingImage;

        @BindView(R.id.standing_image_card)
        public View standingImageCard;

        @BindView(R.id.standing_title)
        public TextView standingTitle;

        @BindView(R.id.top_description)
        public TextView topDescription;

        @BindView(R.id.upvote_count)
        public TextView upVoteCount;

        @BindView(R.id.upvote)
        public ImageView upVoteImage;

        /**
         * Set by bindViewHolder; null until the first bind, and read by both click handlers.
         */
        public Comment comment;
        private final View itemView;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come first, because applyTheme and the listener setup below dereference
            // the bound views.
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
            applyTheme();
            upVoteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The vote runs through LoginGuard.runOrPromptLogin, and the payload carries
                    // the attendee identity as user_id and the comment id as item_id.
                    LoginGuard.runOrPromptLogin(context, identity, new Action() {
                        @Override
                        public void execute() {
                            JSONObject payload = new JsonBuilder()
                                    .put("user_id", AppPreferences.getAttendeeIdentity(context, identity))
                                    .put("item_id", comment.getId())
                                    .build();

                            // This Bookmark is what gets cached on a successful up-vote and passed
                            // to storeItem on a successful removal.
                            final Bookmark bookmark = new Bookmark(payload);
                            final AbstractActionRepository bookmarkRepository = createUpVoteRepository(context, identity);
                            final AbstractActionRepository downVoteRepository = createDownVoteRepository(context, identity);
                            // No cached up-vote means this click adds one; otherwise it removes
                            // the existing one.
                            if (bookmarkRepository.getItem(comment.getId()) == null) {
                                // The icon is filled before the request and dimmed to half opacity
                                // until the callback; a failed request shows a toast and reverts
                                // to the empty icon.
                                showUpVoteFilled();

                                upVoteImage.setAlpha(0.5f);
                                bookmarkRepository.like(comment, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String message) {
                                        upVoteImage.setAlpha(1f);
                                        if (success) {
                                            bookmarkRepository.cacheItem(bookmark, true);
                                            // After a successful up-vote, any cached down-vote
                                            // record for this comment is passed to storeItem and
                                            // the down-vote icon is shown empty, so the card does
                                            // not show both icons filled after this vote.
                                            UserItemRecord item = (UserItemRecord) downVoteRepository.getItem(comment.getId());
                                            if (item != null)
                                                downVoteRepository.storeItem(item);
                                            showDownVoteEmpty();
                                            showUpVoteFilled();
                                            // Subscribers on the default EventBus receive the
                                            // server message and the comment name.
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(message, comment.getName()));
                                        } else {
                                            Toasts.showToast(context, "Up Vote failed");
                                            showUpVoteEmpty();
                                        }

                                    }
                                });
                            } else {
                                // Removal is not shown ahead of time: the icon stays filled until
                                // success, and on failure only a toast appears.
                                upVoteImage.setAlpha(0.5f);
                                bookmarkRepository.unlike(comment, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String message) {
                                        upVoteImage.setAlpha(1f);
                                        if (success) {
                                            bookmarkRepository.storeItem(bookmark);
                                            showUpVoteEmpty();
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(message, comment.getName()));
                                        } else {
                                            Toasts.showToast(context, "Post Removing Up Vote failed");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });


            // Mirror of the up-vote handler with the repositories swapped: a successful down-vote
            // passes any cached up-vote Bookmark to storeItem and shows the up-vote icon empty.
            downVoteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginGuard.runOrPromptLogin(context, identity, new Action() {
                        @Override
                        public void execute() {
                            JSONObject payload = new JsonBuilder()
                                    .put("user_id", AppPreferences.getAttendeeIdentity(context, identity))
                                    .put("item_id", comment.getId())
                                    .build();

                            // Cached on a successful down-vote and passed to storeItem on a
                            // successful removal.
                            final UserItemRecord userItemRecord = new UserItemRecord(payload);
                            final AbstractActionRepository downVoteRepository = createDownVoteRepository(context, identity);
                            final AbstractActionRepository bookmarkRepository = createUpVoteRepository(context, identity);
                            if (downVoteRepository.getItem(comment.getId()) == null) {
                                showDownVoteFilled();
                                downVoteImage.setAlpha(0.5f);
                                downVoteRepository.like(comment, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String message) {
                                        downVoteImage.setAlpha(1f);
                                        if (success) {
                                            downVoteRepository.cacheItem(userItemRecord, true);
                                            Bookmark item = (Bookmark) bookmarkRepository.getItem(comment.getId());
                                            if (item != null)
                                                bookmarkRepository.storeItem(item);
                                            showUpVoteEmpty();
                                            showDownVoteFilled();
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(message, comment.getName()));
                                        } else {
                                            Toasts.showToast(context, "Down Vote failed");
                                            showDownVoteEmpty();
                                        }
                                    }
                                });
                            } else {
                                downVoteImage.setAlpha(0.5f);
                                downVoteRepository.unlike(comment, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String message) {
                                        downVoteImage.setAlpha(1f);
                                        if (success) {
                                            downVoteRepository.storeItem(userItemRecord);
                                            showDownVoteEmpty();
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(message, comment.getName()));
                                        } else {
                                            Toasts.showToast(context, "Post Removing Down Vote failed");
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }


        public void showUpVoteFilled() {
            upVoteImage.setImageBitmap(upVoteFilledBitmap);
        }

        public void showUpVoteEmpty() {
            upVoteImage.setImageBitmap(upVoteBitmap);
        }

        public void showDownVoteFilled() {
            downVoteImage.setImageBitmap(downVoteFilledBitmap);
        }

        public void showDownVoteEmpty() {
            downVoteImage.setImageBitmap(downVoteBitmap);
        }

        /**
         * Runs once from the constructor; resetting both vote icons to empty matters because
         * bindViewHolder fills them only when its repository lookup runs.
         */
        public void applyTheme() {
            upVoteImage.setImageBitmap(upVoteBitmap);
            downVoteImage.setImageBitmap(downVoteBitmap);
            bottomSeparator.setBackgroundColor(theme.textOnCardColor());
            // Only sourceName, createdTime and topDescription get the card text styling; an empty
            // list is passed as the second text list.
            theme.applyCardAndTexts(itemView, Arrays.asList(sourceName, createdTime, topDescription), new ArrayList<TextView>());
            standingTitle.setTextColor(theme.fallbackColor1());
            ((GradientDrawable) standingImageCard.getBackground()).setColor(theme.fallbackColor1());
            // The alpha applies to the whole standingImageCard view, so its fallback-colored
            // background shows at 20% opacity.
            standingImageCard.setAlpha(0.2f);
        }

        private void showBottomBar() {
            bottomSeparator.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            upVoteImage.setVisibility(View.VISIBLE);
            downVoteImage.setVisibility(View.VISIBLE);
            upVoteCount.setVisibility(View.VISIBLE);
        }

        /**
         * GONE removes the separator, bar, both icons and count from layout together, so
         * non-votable cards take no space for them.
         */
        private void hideBottomBar() {
            bottomSeparator.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            upVoteImage.setVisibility(View.GONE);
            downVoteImage.setVisibility(View.GONE);
            upVoteCount.setVisibility(View.GONE);
        }

        /**
         * Needs both the standing feature flag in settings and a non-null standing; otherwise the
         * container is hidden so a recycled card does not keep a previous user's standing.
         */
        public void bindStanding(Standing standing) {
            if (settings.getFeatures().isStandingEnabled() && standing != null) {
                standingContainer.setVisibility(View.VISIBLE);
                // Picasso loads the standing image into standingImage asynchronously.
                Picasso.get().load(standing.getImageUrl()).into(standingImage);
                // The next line mutates the container background before recoloring it, so the
                // standing color does not spread to other views sharing the same drawable state.
                standingTitle.setText(standing.getTitle());
                ((GradientDrawable) standingContainer.getBackground().mutate()).setColor(theme.parseColor(standing.getColor()));
            } else {
                standingContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * RecyclerView entry points delegate to the typed methods; the cast in onBindViewHolder relies
     * on every holder coming from createCommentViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }
}
