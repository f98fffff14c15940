/*
 * Renders one presentation entry as a list card and wires its taps. The constructor finds every
 * child view, installs handlers that open the presentation, its comments or the author profile, or
 * toggle a like, and then styles the card through applyTheme. bind later fills the views from a
 * Notification3 and keeps it in item, which every click handler reads, so bind must run before any
 * tap. Like state is read from and written to the PresentationLikesService passed in, and each
 * successful like change is posted on the event bus as a PostEvent.
 */
package io.aida.plato.activities.presentations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.model.Avatarable;
import io.aida.plato.model.FeatureContent;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.Standing;
import io.aida.plato.model.User;
import io.aida.plato.organization.R;
import io.aida.plato.repository2.PresentationLikesService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PresentationViewHolder extends BaseViewHolder {

    private final Context context;
    private final Bitmap likeIcon;
    public View container;
    public TextView title;
    public TextView time;
    public TextView description;
    private final TextView authorName;
    private final ImageView authorImage;
    private final RelativeLayout titleCard;
    private final TextView slideCount;
    private final RelativeLayout slideCountContainer;
    private final RelativeLayout header;
    private final ImageView commentButton;
    private final ImageView likeButton;
    private final CoverImageView coverImage;
    private final Bitmap likedIcon;
    /**
     * Entry currently shown by this holder; null until the first bind, and all click handlers
     * dereference it.
     */
    public Notification3 item;
    private final PresentationLikesService store;
    private final OrganisationLevel level;
    private final TextView heading;
    private final ThemeStyler theme;
    public View itemView;
    /**
     * Read only by updateActionVisibility; neither the constructor nor bind applies these flags.
     */
    private final Boolean showLikes;
    private final Boolean showComments;
    private final TextView likeCount;
    private final TextView commentsCount;
    private StringResolver strings;
    private org.ocpsoft.prettytime.PrettyTime timeFormatter;

    private View standingImageCard;
    private ImageView standingImage;
    private TextView standingTitle;
    private RelativeLayout standingContainer;

    public PresentationViewHolder(View itemView, final Context context,
                                  final OrganisationLevel level, final String featureId,
                                  PresentationLikesService store,
                                  ThemeStyler theme,
                                  StringResolver strings,
                                  Bitmap likeIcon, Bitmap commentIcon,
                                  Bitmap likedIcon,
                                  Boolean showLikes,
                                  Boolean showComments) {
        super(itemView);
        this.itemView = itemView;
        this.strings = strings;
        this.likeIcon = likeIcon;
        this.likedIcon = likedIcon;
        this.context = context;
        this.level = level;
        this.theme = theme;
        this.store = store;
        this.showLikes = showLikes;
        this.showComments = showComments;

        container = itemView.findViewById(R.id.container);
        authorName = (TextView) itemView.findViewById(R.id.author_name);
        time = (TextView) itemView.findViewById(com.facebook.R.id.time);
        heading = (TextView) itemView.findViewById(R.id.heading);
        authorImage = (ImageView) itemView.findViewById(R.id.author_image);
        coverImage = (CoverImageView) itemView.findViewById(R.id.cover_image);
        slideCountContainer = (RelativeLayout) itemView.findViewById(R.id.slide_count_container);
        slideCount = (TextView) itemView.findViewById(R.id.slide_count);
        titleCard = (RelativeLayout) itemView.findViewById(R.id.title_card);
        header = (RelativeLayout) itemView.findViewById(R.id.header);
        title = (TextView) itemView.findViewById(com.facebook.R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        // The cover stays hidden unless bind finds that the slideshow has one.
        coverImage.setVisibility(View.GONE);
        likeButton = (ImageView) itemView.findViewById(R.id.like);
        likeCount = (TextView) itemView.findViewById(R.id.like_count);
        commentButton = (ImageView) itemView.findViewById(R.id.comment);
        commentsCount = (TextView) itemView.findViewById(R.id.comments_count);

        commentButton.setImageBitmap(commentIcon);
        // Starts with the plain like icon; bind switches to the liked icon when the store holds a
        // record for the item.
        likeButton.setImageBitmap(likeIcon);

        // standing display
        standingImageCard = itemView.findViewById(R.id.standing_image_card);
        standingContainer = (RelativeLayout) itemView.findViewById(R.id.standing_container);
        standingImage = (ImageView) itemView.findViewById(R.id.standing_image);
        standingTitle = (TextView) itemView.findViewById(R.id.standing_title);
        // Hidden until bindStanding decides that a standing should be shown.
        standingContainer.setVisibility(View.GONE);

        // Relative times such as elapsed durations are worded in the locale configured for this
        // organisation level.
        timeFormatter = new org.ocpsoft.prettytime.PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the presentation detail through the fragment factory, keyed by the bound
                // item's identity and the type "Presentations".
                Intent intent = FeatureFragmentFactory.createIntentWithType(context, level, featureId, item.getIdentity(), "Presentations");
                context.startActivity(intent);
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CommentsModalActivity.class);
                // The comments screen receives the whole item serialised with toString, plus its
                // identity and feature id; the type is the singular "Presentation", the same tag
                // used for like events.
                new IntentBuilder(i)
                        .putParcelable("level", level)
                        .putString("data", item.toString())
                        .putString("identity", item.getIdentity())
                        .putString("feature_id", featureId)
                        .putString("type", "Presentation")
                        .apply();
                context.startActivity(i);
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginGuard.runOrPromptLogin(context, level, new Action() {
                    @Override
                    public void execute() {


                        // The like is keyed by the item's identity together with the attendee
                        // identity stored for this level.
                        final Avatarable avatar = item;
                        JSONObject data = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(context, level))
                                .put("item_id", avatar.getIdentity())
                                .build();
                        // Built before the request so the same record can be cached or passed to
                        // storeItem once the server answers.
                        final LikeRecord likeRecord = new LikeRecord(data);

                        // A null lookup means the store has no like for this item, so the tap adds
                        // one; any stored record makes the tap remove it.
                        if (store.getItem(avatar.getIdentity()) == null) {

                            // item not yet liked
                            showLikedIcon();
                            // The liked icon is shown at once and the button dimmed to half
                            // opacity while the request runs; the callback restores full opacity
                            // in every case.
                            likeButton.setAlpha(0.5f);
                            store.submitUserUpdate(avatar, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String data) {
                                    likeButton.setAlpha(1);
                                    if (success) {
                                        // Caching the record makes later getItem lookups for this
                                        // identity non-null, which is what bind and the next tap
                                        // test.
                                        store.cacheItem(likeRecord, true);
                                        showLikedIcon();
                                        // The response data goes out as a PostEvent;
                                        // PresentationsFragment parses it into a Notification3 and
                                        // replaces the entry with the same identity, which
                                        // refreshes the counts.
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(data, "Presentation"));
                                    } else {
                                        Toasts.showToast(context, strings.getString("connection.message.error"));
                                        // On failure the icon falls back to plain, undoing the
                                        // early switch made before the request.
                                        showLikeIcon();
                                    }
                                }
                            });
                        } else {
                            // user has liked item previously
                            // so remove the like
                            likeButton.setAlpha(0.5f);
                            // Unlike the add path, the icon is left as liked until the server
                            // confirms the change.
                            store.submitUserChange(avatar, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String data) {
                                    likeButton.setAlpha(1);
                                    if (success) {
                                        store.storeItem(likeRecord);
                                        showLikeIcon();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(data, "Presentation"));
                                    } else {
                                        // On failure only a toast is shown and the liked icon
                                        // stays.
                                        Toasts.showToast(context, strings.getString("connection.message.error"));
                                    }
                                }
                            });
                        }

                    }
                });
            }
        });

        authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry without an author ignores taps on the author image.
                User author = item.getSlideshow().getAuthor();
                if (author != null) {
                    openUser(author);
                }
            }
        });

        applyTheme();
    }

    public void applyTheme() {
        // Every listed text view gets the card's text styling; the empty list is passed as the
        // second group, so no view is placed in it.
        theme.applyCardAndTexts(container, Arrays.asList(
                authorName, time, likeCount, commentsCount, slideCount, title, description, this.heading), new ArrayList<TextView>());

        // The title card gets a bottom-to-top gradient from fallback colour 6 to fallback colour
        // 7, with square corners.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{theme.fallbackColor6(), theme.fallbackColor7()});
        gd.setCornerRadius(0f);
        titleCard.setBackground(gd);

        // The layout must give the slide count badge and the standing card GradientDrawable
        // backgrounds, or these casts throw ClassCastException.
        GradientDrawable drawable = (GradientDrawable) slideCountContainer.getBackground();
        drawable.setColor(theme.fallbackColor6());

        slideCount.setTextColor(theme.fallbackColor1());
        title.setTextColor(theme.fallbackColor1());

        drawable = (GradientDrawable) standingImageCard.getBackground();
        drawable.setColor(theme.fallbackColor1());
        // The standing card is drawn at 20 percent opacity over its background colour.
        standingImageCard.setAlpha(0.2f);
        standingTitle.setTextColor(theme.fallbackColor1());

        this.heading.setBackgroundColor(theme.fallbackColor9());
    }

    /**
     * Stores the entry for the click handlers, then fills each section; sections whose data is
     * missing are hidden.
     */
    public void bind(final Notification3 notification) {
        item = notification;
        FeatureContent slideshow = notification.getSlideshow();
        title.setText(slideshow.getTitle());

        // Each bind hides the heading, so setHeading has to be called after bind for a heading to
        // appear.
        this.heading.setVisibility(View.GONE);

        if (slideshow.hasCover()) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setCover(slideshow.getCover());
        }

        User author = slideshow.getAuthor();

        if (author != null) {
            header.setVisibility(View.VISIBLE);
            // A blank photo URL loads the bundled default profile image instead of requesting an
            // empty address.
            if (StringUtils.isNotBlank(author.getPhotoUrl())) {
                Picasso.get().load(author.getPhotoUrl()).into(authorImage);
            } else {
                Picasso.get()
                        .load(R.drawable.profile_default)
                        .into(authorImage);
            }
            authorName.setText(author.getFullName());
        } else {
            header.setVisibility(View.GONE);
        }

        // The count is placed before the localised label, so a slideshow with 12 slides shows "12
        // " followed by that label.
        slideCount.setText(String.format("%d " + strings.getString("presentation.labels.slides"), slideshow.getSlideCount()));
        time.setText(timeFormatter.format(notification.getTime()));
        // Zero counts render as empty text instead of "0".
        commentsCount.setText(formatCount(notification.getCommentsCount()));
        likeCount.setText(formatCount(notification.getLikesCount()));

        bindStanding(author);

        // The icon is chosen from the store only when runIfLoggedIn executes the action; a stored
        // record for this identity means the liked icon.
        LoginGuard.runIfLoggedIn(context, level, new Action() {
            @Override
            public void execute() {
                LikeRecord likeRecord = store.getItem(notification.getIdentity());
                if (likeRecord != null) {
                    showLikedIcon();
                } else {
                    showLikeIcon();
                }
            }
        });

        // The description is shown only when it is not blank.
        if (StringUtils.isNotBlank(slideshow.getDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setText(slideshow.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

    }

    public void hideTime() {
        // INVISIBLE keeps the time's space in the layout, so the other header views do not shift.
        time.setVisibility(View.INVISIBLE);
    }

    public void setHeading(String text) {
        // Must follow bind, which hides the heading on every call.
        this.heading.setVisibility(View.VISIBLE);
        this.heading.setText(text);
    }

    public void updateActionVisibility() {
        // Each flag shows or hides a button together with its count, so a count is never shown
        // without its button.
        if (showComments) {
            commentsCount.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentsCount.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        }
        if (showLikes) {
            likeCount.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
        } else {
            likeCount.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the author's standing badge only when the level's current feature set enables
     * standings and the author has one.
     */
    private void bindStanding(User author) {
        // presentations without an author have no standing to show
        Standing standing = author != null ? author.getStanding() : null;
        // The level's store is created again on every bind to read the current feature flags.
        if (!level.createStore(context).current().getFeatures().isStandingEnabled() || standing == null) {
            standingContainer.setVisibility(View.GONE);
        } else {
            standingContainer.setVisibility(View.VISIBLE);
            Picasso.get().load(standing.getImageUrl()).into(standingImage);
            standingTitle.setText(standing.getTitle());
            // mutate gives this row its own drawable state, so the per-author colour does not
            // spread to other views that share the same background resource.
            GradientDrawable drawable = (GradientDrawable) standingContainer.getBackground().mutate();
            drawable.setColor(theme.parseColor(standing.getColor()));
        }
    }

    private void openUser(User user) {
        Intent i = new Intent(context, UserModalActivity.class);
        new IntentBuilder(i)
                .putParcelable("level", level)
                .putString("user", user.toString())
                .apply();
        context.startActivity(i);
    }

    private String formatCount(Integer count) {
        // For example a count of 0 gives "" and a count of 5 gives "5".
        return count == 0 ? "" : String.valueOf(count);
    }

    private void showLikedIcon() {
        likeButton.setImageBitmap(likedIcon);
    }

    private void showLikeIcon() {
        likeButton.setImageBitmap(likeIcon);
    }
}
