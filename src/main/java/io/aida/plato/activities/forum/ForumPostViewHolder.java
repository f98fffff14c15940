/*
 * Binds a forum post into a list card and handles the card's taps: opening the comments screen,
 * up- and down-voting, and, on long press, an edit/delete menu for the post's author or an admin.
 * The constructor looks up every view once, tints the icons with the theme colours and wires all
 * listeners. bind then stores the post in the mutable post field, which every listener and both
 * service factories read later. Votes go through UpVoteService and DownVoteService, both keyed by
 * the post's feature selection id, and each successful vote change posts a PostEvent on the
 * greenrobot EventBus. resetCard and bind together decide what a recycled card shows.
 */
package io.aida.plato.activities.forum;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.EditPostModalActivity;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.model.App;
import io.aida.plato.model.Bookmark;
import io.aida.plato.model.Post;
import io.aida.plato.model.User;
import io.aida.plato.model.UserItemRecord;
import io.aida.plato.repository2.AbstractActionRepository;
import io.aida.plato.repository2.DownVoteService;
import io.aida.plato.repository2.AbstractActionRepository;
import io.aida.plato.repository2.PostsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UpVoteService;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The holder is its own click and long-click listener, but the constructor registers it on the
 * item view only when the row is clickable.
 */
public class ForumPostViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Set by bind to the adapter position it is given.
     */
    public int position = 0;
    public final View rootView;
    //top view
    public final View card;
    public final TextView sourceName;
    public final TextView createdTime;
    public final TextView topDescription;
    public final TextView titleText;
    public final AspectImageView contentImage;
    public final ImageView dot;

    // bottom bar
    public final ImageView commentButton;
    public final ImageView upvoteButton;
    public final ImageView downvoteButton;
    public final TextView commentsCount;
    public final TextView upvoteCount;
    public final TextView downvoteCount;
    public final View bottomSeparator;
    public final View bottomBar;

    private final Context context;
    private final Bitmap commentIcon;
    private final Bitmap upvoteIcon;
    private final Bitmap downvoteIcon;
    private final Bitmap upvoteFilledIcon;
    private final Bitmap downvoteFilledIcon;
    /**
     * Renders creation times relative to now in the locale that AppConfig returns for this level.
     */
    private final org.ocpsoft.prettytime.PrettyTime timeFormatter;
    private final StringResolver localizer;

    private final ThemeStyler cardStyler;
    private final App app;
    private final OrganisationLevel level;
    /**
     * The post currently shown; it stays null until bind runs. Every click handler and both
     * service factories read this field at the moment they run, so bind must come before any
     * interaction.
     */
    public Post post;
    /**
     * resetCard sets this back to false.
     */
    public boolean expanded = false;
    /**
     * May be null, in which case onLongClick never opens the post menu.
     */
    private final BottomSheetLayout bottomSheet;

    public ForumPostViewHolder(View itemView, OrganisationLevel level, final Context context, ThemeStyler themeStyler,
                               boolean clickable, BottomSheetLayout bottomSheet) {
        super(itemView);
        this.rootView = itemView;
        this.level = level;
        this.bottomSheet = bottomSheet;
        this.app = level.createStore(context).current();
        this.cardStyler = themeStyler;
        this.card = rootView.findViewById(R.id.card);
        this.sourceName = (TextView) rootView.findViewById(R.id.source_name);
        this.createdTime = (TextView) rootView.findViewById(R.id.created_time);
        this.topDescription = (TextView) rootView.findViewById(R.id.top_description);
        this.titleText = (TextView) rootView.findViewById(R.id.title_text);
        this.contentImage = (AspectImageView) rootView.findViewById(R.id.content_image);
        this.dot = (ImageView) rootView.findViewById(R.id.dot);
        this.commentButton = (AspectImageView) rootView.findViewById(R.id.comment);
        this.upvoteButton = (AspectImageView) rootView.findViewById(R.id.upvote);
        this.downvoteButton = (AspectImageView) rootView.findViewById(R.id.downvote);
        this.commentsCount = (TextView) rootView.findViewById(R.id.comments_count);
        this.upvoteCount = (TextView) rootView.findViewById(R.id.upvote_count);
        this.downvoteCount = (TextView) rootView.findViewById(R.id.downvote_count);
        this.bottomSeparator = rootView.findViewById(R.id.bottom_separator);
        this.bottomBar = rootView.findViewById(R.id.bottom_bar);

        this.context = context;
        // Each icon is tinted once per holder and reused across binds, so switching between the
        // filled and normal vote states only swaps bitmaps.
        commentIcon = ImageUtils.tintedBitmap(context, R.drawable.comments, themeStyler.secondaryColor());
        commentButton.setImageBitmap(commentIcon);

        upvoteIcon = ImageUtils.tintedBitmap(context, R.drawable.upvote, themeStyler.secondaryColor());
        downvoteIcon = ImageUtils.tintedBitmap(context, R.drawable.downvote, themeStyler.secondaryColor());

        upvoteFilledIcon = ImageUtils.tintedBitmap(context, R.drawable.upvote_filled, themeStyler.secondaryColor());
        downvoteFilledIcon = ImageUtils.tintedBitmap(context, R.drawable.downvote_filled, themeStyler.secondaryColor());

        // The dot uses the card's text colour rather than the secondary colour used by the action
        // icons.
        Bitmap dotIcon = ImageUtils.tintedBitmap(context, R.drawable.circle_selected, themeStyler.textOnCardColor());

        upvoteButton.setImageBitmap(upvoteIcon);
        downvoteButton.setImageBitmap(downvoteIcon);

        dot.setImageBitmap(dotIcon);

        // setLocale returns the same PrettyTime instance, so the configured formatter can be kept
        // in the final field.
        timeFormatter = new org.ocpsoft.prettytime.PrettyTime().setLocale(
                AppConfig.INSTANCE.getLocale(context, level));

        localizer = new StringResolver(context, level);

        // A clickable row opens comments on any tap and offers the edit/delete menu on long press;
        // otherwise only a tap on the content image opens comments.
        if (clickable) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        else {
            this.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComments();
                }
            });
        }

        // The comment button opens comments whether or not the row is clickable.
        this.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });

        this.upvoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vote logic runs as an Action handed to LoginGuard.runOrPromptLogin, so it
                // depends on the login state checked there.
                LoginGuard.runOrPromptLogin(context, level, new Action() {
                    @Override
                    public void execute() {
                        // The record pairs the attendee identity for this level with the post
                        // identity; it is cached on a successful upvote and passed to storeItem
                        // after a removal.
                        String userId = AppPreferences.getAttendeeIdentity(context, level);
                        JSONObject json = new JsonBuilder()
                                .put("user_id", userId)
                                .put("item_id", post.getIdentity())
                                .build();

                        final Bookmark bookmark = new Bookmark(json);

                        // Both repositories are created on every tap from the post's current
                        // feature selection id, so a rebound holder always votes against the post
                        // it shows now.
                        final AbstractActionRepository actionRepository = createUpvoteService(context, level);
                        final AbstractActionRepository downvoteRepository = createDownvoteService(context, level);

                        // A stored upvote record for this post decides the branch: with none the
                        // tap adds an upvote, otherwise it removes the existing one.
                        Bookmark currentBookmark = (Bookmark) actionRepository.getItem(post.getIdentity());

                        // The filled icon appears before the request returns, and half alpha marks
                        // the request as pending.
                        if (currentBookmark == null) {
                            setUpvoteFilled();
                            upvoteButton.setAlpha(0.5f);
                            actionRepository.like(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, final String likeItemId) {
                                    // Full alpha is restored on both success and failure, which
                                    // ends the pending state.
                                    upvoteButton.setAlpha(1f);
                                    if (success) {
                                        // After a successful upvote the downvote repository is
                                        // also checked, because this post may still have a
                                        // downvote record.
                                        actionRepository.cacheItem(bookmark, true);
                                        // an upvote replaces an existing downvote
                                        UserItemRecord downVoteRecord =
                                                (UserItemRecord) downvoteRepository.getItem(post.getIdentity());
                                        if (downVoteRecord != null) {
                                            downvoteRepository.storeItem(downVoteRecord);
                                        }
                                        // Both icons are set explicitly, so the card shows upvoted
                                        // and not downvoted whatever it showed before.
                                        setDownvoteNormal();
                                        setUpvoteFilled();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(likeItemId, post.getName()));
                                    } else {
                                        // On failure the optimistic filled icon is switched back
                                        // to the empty one.
                                        Toasts.showToast(context, "Up Vote failed");
                                        setUpvoteNormal();
                                    }
                                }
                            });
                        } else {
                            // Removing an upvote changes no icon up front; the filled icon stays
                            // until the server confirms.
                            upvoteButton.setAlpha(0.5f);
                            actionRepository.unlike(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, final String unlikeItemId) {
                                    upvoteButton.setAlpha(1f);
                                    if (success) {
                                        // Only after a confirmed removal is the record passed to
                                        // storeItem and the icon emptied.
                                        actionRepository.storeItem(bookmark);
                                        setUpvoteNormal();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(unlikeItemId, post.getName()));
                                    } else {
                                        // On failure the icon stays filled, which still matches
                                        // the stored upvote.
                                        Toasts.showToast(context, "Post Removing Up Vote failed");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        // This mirrors the upvote handler with the roles of the two repositories swapped.
        this.downvoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runOrPromptLogin(context, level, new Action() {
                    @Override
                    public void execute() {
                        String userId = AppPreferences.getAttendeeIdentity(context, level);
                        JSONObject json = new JsonBuilder()
                                .put("user_id", userId)
                                .put("item_id", post.getIdentity())
                                .build();

                        final UserItemRecord userItemRecord = new UserItemRecord(json);

                        final AbstractActionRepository downvoteRepository = createDownvoteService(context, level);
                        final AbstractActionRepository actionRepository = createUpvoteService(context, level);

                        // A stored downvote for this post chooses between adding and removing a
                        // downvote.
                        UserItemRecord exitingDownVote = (UserItemRecord) downvoteRepository.getItem(post.getIdentity());

                        if (exitingDownVote == null) {
                            // As with upvotes, the filled icon and half alpha show at once, and
                            // success or failure settles them.
                            setDownvoteFilled();
                            downvoteButton.setAlpha(0.5f);
                            downvoteRepository.like(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, final String likeItemId) {
                                    downvoteButton.setAlpha(1f);
                                    if (success) {
                                        // A successful downvote caches the new record and then
                                        // checks for an upvote record on the same post.
                                        downvoteRepository.cacheItem(userItemRecord, true);
                                        // a downvote replaces an existing upvote
                                        Bookmark upVote = (Bookmark) actionRepository.getItem(post.getIdentity());
                                        if (upVote != null) {
                                            actionRepository.storeItem(upVote);
                                        }
                                        // The upvote icon is emptied and the downvote icon filled,
                                        // so the card never shows both votes at once.
                                        setUpvoteNormal();
                                        setDownvoteFilled();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(likeItemId, post.getName()));
                                    } else {
                                        Toasts.showToast(context, "Down Vote failed");
                                        setDownvoteNormal();
                                    }
                                }
                            });
                        } else {
                            // Removing a downvote keeps the filled icon until the server confirms.
                            downvoteButton.setAlpha(0.5f);
                            downvoteRepository.unlike(post, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, final String unlikeItemId) {
                                    downvoteButton.setAlpha(1f);
                                    if (success) {
                                        downvoteRepository.storeItem(userItemRecord);
                                        setDownvoteNormal();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(unlikeItemId, post.getName()));
                                    } else {
                                        // On failure the downvote icon stays filled.
                                        Toasts.showToast(context, "Post Removing Down Vote failed");
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
        // Theme colours are applied last, once every view field has been assigned.
        applyTheme();
    }

    /**
     * The service is keyed by the post field's feature selection id, so calling this before bind
     * has set a post fails.
     */
    private DownVoteService createDownvoteService(Context context, OrganisationLevel level) {
        return new DownVoteService(context, level, post.getFeatureSelectionId());
    }

    private UpVoteService createUpvoteService(Context context, OrganisationLevel level) {
        return new UpVoteService(context, level, post.getFeatureSelectionId());
    }

    /**
     * The four setters below only swap bitmaps; they make no request and change no stored vote.
     */
    public void setUpvoteFilled() {
        upvoteButton.setImageBitmap(upvoteFilledIcon);
    }

    public void setUpvoteNormal() {
        upvoteButton.setImageBitmap(upvoteIcon);
    }

    public void setDownvoteFilled() {
        downvoteButton.setImageBitmap(downvoteFilledIcon);
    }

    public void setDownvoteNormal() {
        downvoteButton.setImageBitmap(downvoteIcon);
    }

    @Override
    public void onClick(View v) {
        openComments();
    }

    /**
     * The comments screen receives the post as its toString form along with its identity, name and
     * feature id; votable is always true here.
     */
    private void openComments() {
        Intent i = new Intent(context, ForumCommentsModalActivity.class);
        // IntentBuilder writes the extras into the intent i, which is started on the next line.
        new IntentBuilder(i)
                .putParcelable("level", level)
                .putString("identity", post.getIdentity())
                .putString("type", post.getName())
                .putString("post", post.toString())
                .putBoolean("votable", true)
                .putString("feature_id", post.getFeatureSelectionId())
                .apply();
        context.startActivity(i);
    }

    /**
     * The separator takes the card's text colour; the four listed text views are styled as card
     * texts, and an empty list is passed as the second argument.
     */
    public void applyTheme() {
        bottomSeparator.setBackgroundColor(cardStyler.textOnCardColor());
        cardStyler.applyCardAndTexts(card, Arrays.asList(sourceName, createdTime, topDescription, commentsCount),
                new ArrayList<TextView>());
    }

    /**
     * Returns a recycled card to its base layout: image and separator hidden, description visible,
     * bottom actions hidden. bindPost later shows only what the new post needs.
     */
    public void resetCard() {
        expanded = false;

        card.setVisibility(View.VISIBLE);
        // bindPost only ever makes the image visible, so hiding it here keeps one post's image
        // from showing on the next post bound to this holder.
        contentImage.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        topDescription.setVisibility(View.VISIBLE);

        hideActions();
    }

    /**
     * Fills the card from the post, then stores it and binds its actions and votes.
     */
    public void bind(int position, final Post post) {
        this.position = position;

        // A post created three hours ago shows as relative text such as "3 hours ago" in the
        // configured locale.
        createdTime.setText(timeFormatter.format(post.getCreatedAt()));

        // A blank text or title hides its view instead of showing an empty line.
        if (StringUtils.isNotBlank(post.getText())) {
            topDescription.setVisibility(View.VISIBLE);
            topDescription.setText(post.getText());
        } else {
            topDescription.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(post.getTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(post.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }

        // The source line shows the post's location.
        sourceName.setText(post.getLocation());

        // The field must be set before bindPost, because the vote lookups inside it build services
        // from this field rather than from the argument.
        this.post = post;
        bindPost(post);
    }

    /**
     * Picasso shows the placeholder drawable until the image arrives.
     */
    private void loadImage(String imageUrl) {
        Picasso.get().load(imageUrl)
                .placeholder(R.drawable.image_loading_placeholder)
                .into(contentImage);
    }

    /**
     * Each call builds a new UserApiClient; onLongClick can call this twice in a single check.
     */
    private User currentUser() {
        UserApiClient apiClient = new UserApiClient(context, level);
        return apiClient.getCurrentUser();
    }

    /**
     * Zero yields an empty string so no count is shown, e.g. 0 gives "" and 12 gives "12".
     */
    private String countText(Integer count) {
        if (count == 0) {
            return "";
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * Shows the bottom actions, loads any image, sets the counts, and for a logged-in user marks
     * the votes they have already cast.
     */
    private void bindPost(final Post post) {
        showActions();

        // With a blank image URL the image keeps the visibility it already had, which is GONE
        // after resetCard.
        if (StringUtils.isNotBlank(post.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadImage(post.getImageUrl());
        }

        // For example, 5 comments show "5" with the description "5 Comments", while 0 leaves both
        // the text and the description empty.
        String commentsNumber = countText(post.getCommentsCount());
        commentsCount.setText(commentsNumber);
        if (StringUtils.isNotBlank(commentsNumber)) {
            commentsCount.setContentDescription(commentsNumber + " Comments");
        } else {
            commentsCount.setContentDescription("");
        }

        // Net votes do not go through countText, so a net of 0 still shows "0" and is described as
        // "0 Up Votes".
        String upvoteNumber = String.valueOf(post.getNetVotes());
        upvoteCount.setText(upvoteNumber);
        if (StringUtils.isNotBlank(upvoteNumber)) {
            upvoteCount.setContentDescription(upvoteNumber + " Up Votes");
        } else {
            upvoteCount.setContentDescription("");
        }

        // Show the current user's up/down votes, only when logged in
        LoginGuard.runIfLoggedIn(context, level, new Action() {
            @Override
            public void execute() {
                // Without an identity the icons keep their current bitmaps, which may come from an
                // earlier bind of this holder.
                if (post.getIdentity() != null) {
                    // Each lookup builds a fresh service; a stored record for this post shows the
                    // filled icon, and its absence resets the icon to empty.
                    if (createUpvoteService(context, level).getItem(post.getIdentity()) != null) {
                        setUpvoteFilled();
                    } else {
                        setUpvoteNormal();
                    }
                    if (createDownvoteService(context, level).getItem(post.getIdentity()) != null) {
                        setDownvoteFilled();
                    } else {
                        setDownvoteNormal();
                    }
                }
            }
        });
    }

    /**
     * Besides the bar, this also shows the separator, which resetCard hides separately.
     */
    private void showActions() {
        bottomSeparator.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        commentButton.setVisibility(View.VISIBLE);
        commentsCount.setVisibility(View.VISIBLE);
    }

    /**
     * The separator is not touched here; resetCard hides it separately.
     */
    private void hideActions() {
        bottomBar.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
        commentsCount.setVisibility(View.GONE);
    }

    /**
     * The menu is built and shown only inside LoginGuard.runIfLoggedIn; the method returns true in
     * every case, so the long press is consumed even when no menu appears.
     */
    @Override
    public boolean onLongClick(View v) {
        LoginGuard.runIfLoggedIn(context, level, new Action() {
            @Override
            public void execute() {
                // The menu appears only when a bottom sheet exists, the item is named "Post", and
                // the current user either wrote the post or is an admin.
                if (bottomSheet != null && post.getName().equals("Post") &&
                        (post.getUser().getId().equals(currentUser().getId()) || currentUser().isAdmin())) {
                    com.flipboard.bottomsheet.commons.MenuSheetView sheet = new com.flipboard.bottomsheet.commons.MenuSheetView(context,
                            com.flipboard.bottomsheet.commons.MenuSheetView.MenuType.LIST, "",
                            new com.flipboard.bottomsheet.commons.MenuSheetView.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // The sheet is dismissed before either action, so it does not
                                    // stay open behind the editor or the dialog.
                                    if (bottomSheet.isSheetShowing()) {
                                        bottomSheet.dismissSheet();
                                    }
                                    // Edit passes the post as its toString form, plus level and
                                    // feature id, to the edit screen.
                                    if (menuItem.getItemId() == R.id.edit_post) {
                                        Intent i = new Intent(context, EditPostModalActivity.class);
                                        new IntentBuilder(i)
                                                .putParcelable("level", level)
                                                .putString("post", post.toString())
                                                .putString("feature_id", post.getFeatureSelectionId())
                                                .apply();
                                        context.startActivity(i);
                                    } else if (menuItem.getItemId() == R.id.delete_post) {
                                        // Delete asks for confirmation first, with localized
                                        // message and button labels; nothing is deleted until the
                                        // user taps Yes.
                                        android.support.v7.app.AlertDialog.Builder dialogBuilder =
                                                new android.support.v7.app.AlertDialog.Builder(context);
                                        dialogBuilder.setMessage(localizer.getString("timeline.message.confirm_delete"));
                                        dialogBuilder.setPositiveButton(localizer.getString("timeline.labels.yes"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The service is keyed by the post's feature
                                                // selection id, the same id the vote services use.
                                                new PostsService(context, post.getFeatureSelectionId(), level).deletePost(post, new ResultCallback<Post>() {
                                                    @Override
                                                    public void onResult(boolean success, final Post result) {
                                                        if (success) {
                                                            // After a successful delete, an ItemChangedEvent
                                                            // carrying the post's string form and the type
                                                            // "Post" goes out on the EventBus.
                                                            de.greenrobot.event.EventBus.getDefault().post(new ItemChangedEvent(post.toString(), "Post"));
                                                            Toasts.showAltToast(context, "Post Deleted");
                                                        } else {
                                                            Toasts.showToast(context, "Deleting Post Failed");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        // The No button does nothing beyond the dialog's own
                                        // dismissal.
                                        dialogBuilder.setNegativeButton(localizer.getString("timeline.labels.no"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        dialogBuilder.create().show();
                                    }
                                    return true;
                                }
                            });

                    // The menu resource is inflated first, because the two items can only be found
                    // and retitled after that.
                    sheet.inflateMenu(R.menu.post_options);
                    Menu menu = sheet.getMenu();

                    MenuItem editMenu = menu.findItem(R.id.edit_post);
                    MenuItem deleteMenu = menu.findItem(R.id.delete_post);

                    // Edit gets a fixed English title, while Delete gets a localized one.
                    editMenu.setTitle("Edit");
                    deleteMenu.setTitle(localizer.getString("timeline.labels.delete"));
                    bottomSheet.showWithSheetView(sheet);
                }
            }
        });
        // Consuming the long press keeps it from also counting as a click.
        return true;
    }
}
