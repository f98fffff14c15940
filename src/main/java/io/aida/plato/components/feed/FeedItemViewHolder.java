/*
 * Binds one feed entry into a shared card layout: posts, notifications, polls, quizzes, private
 * messages, local images, Instagram and Twitter posts, or the user's own profile tile, chosen by
 * the item's getName() string. The constructor looks up every child view, tints the icons and
 * wires fixed listeners once per holder. Those listeners read the mutable item field at click
 * time, so they act on whatever was bound last. reset() returns views to defaults and bind() fills
 * the shared parts, then dispatches to a type-specific bind method; many of these finish inside
 * LoginGuard actions that consult cached like, vote or quiz records. Clicks open modal activities
 * through intents carrying the organisation level, while likes, social moderation and post
 * deletion call repository services and report back through toasts and EventBus events.
 */
package io.aida.plato.components.feed;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.EditPostModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.posts.LikesModalActivity;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.TimelineItemModalActivity;
import io.aida.plato.activities.timeline.PostSettings;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.components.camera.FullScreenPlayerModalActivity;
import io.aida.plato.model.App;
import io.aida.plato.model.Tile;
import io.aida.plato.model.Comment;
import io.aida.plato.model.Feature;
import io.aida.plato.model.InstagramPost;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.Avatarable;
import io.aida.plato.model.LocalUserImage;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollVote;
import io.aida.plato.model.Post;
import io.aida.plato.model.PrivateMessage;
import io.aida.plato.model.Quiz;
import io.aida.plato.model.QuizAnswers;
import io.aida.plato.model.ResourceUri;
import io.aida.plato.model.Standing;
import io.aida.plato.model.TwitterPost;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.UserRepository;
import io.aida.plato.repository2.NotificationReactionsService;
import io.aida.plato.repository2.PollAnswersService;
import io.aida.plato.repository2.PostLikesService;
import io.aida.plato.repository2.PostsService;
import io.aida.plato.repository2.PrivateMessageRepository;
import io.aida.plato.repository2.QuizResultRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SocialRepository;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.util.image.BitmapHelper;
import io.aida.plato.util.json.JsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Generic over the list item type, but listeners and bind methods cast item to concrete model
 * classes after matching its getName() string, so each name and its class must agree or those
 * casts throw ClassCastException.
 */
public class FeedItemViewHolder<T extends ListItem> extends BaseViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    public final View itemView;
    /**
     * Organisation level handed to every service, store, guard and intent created here; its
     * createStore result also supplies the feature snapshot below.
     */
    private final OrganisationLevel handler;
    /**
     * The three show flags set default action visibility in reset(), drive bindNotification
     * directly and are forwarded to the timeline detail screen; bindPost replaces them with
     * per-feature settings when the post's feature is found.
     */
    private final boolean showComments;
    private final boolean showLikes;
    /**
     * May be null; onLongClick offers the edit and delete menu only when a sheet layout was
     * supplied.
     */
    private final BottomSheetLayout bottomSheet;
    /**
     * App snapshot taken once in the constructor from handler.createStore(context).current();
     * feature lookups, the standing switch and the branding logo fallback all read it, and the
     * poll, quiz and standing code dereferences it without a null check.
     */
    private App features;
    private final ThemeStyler theme;
    /**
     * When true the description is capped at five lines with a read-more link; when false reset()
     * leaves it uncapped and the read-more handler does nothing.
     */
    private final boolean showDescription;
    private final boolean showShare;
    /**
     * The item last passed to bind(); the click listeners and later callbacks read it when they
     * run, so it stays null until the first bind and a tap before then would fail on dereference.
     */
    public T item;


    public final View card;
    public final TextView sourceName;
    public final TextView createdTime;
    public final TextView tag;
    public final TextView topDescription;
    public final TextView readMore;
    public final Button actionButton;
    public final Button publishButton;
    public final ImageView sourceImage;
    public final AvatarView sourceImageProfile;
    public final ImageView sourceBadge;
    private final RelativeLayout logoContainer;
    public final AspectImageView contentImage;
    /**
     * Hosts ExoPlayer output; the constructor attaches the full-screen click listener to its video
     * surface, and reset() and stopVideo() detach or release the player shown in it.
     */
    private  PlayerView playerView;
    private  RelativeLayout videoContainer;
    public final ImageView videoImage;
    public final ImageView playImage;
    public final View playImageContainer;
    public final ImageView likeButton;
    public final ImageView shareButton;
    public final ImageView deleteButton;
    public final TextView likeCount;
    public final ImageView commentButton;
    public final TextView commentsCount;
    private final RelativeLayout tagCard;
    public final View profileCard;
    public final View bottomSeparator;
    public final View publishSeparator;
    public final View bottomBar;
    public final TextView profileName;
    public final TextView profilePoints;
    public final TextView profileStatus;
    public final TextView likersText;
    public final AvatarView profileImage;
    private final ImageView badgeImage;
    private final ImageView pinImage;
    private final View standingImageCard;
    private final RelativeLayout standingContainerProfile;
    private final ImageView standingImageProfile;
    private final TextView standingTitleProfile;
    private final View standingImageCardProfile;
    private final RelativeLayout standingContainer;
    private final ImageView standingImage;
    private final TextView standingTitle;

    private final Context context;
    /**
     * Icons are tinted once per holder so binds only swap bitmaps; likeBitmap and likeFilledBitmap
     * are the two like states that showUnliked and showLiked switch between.
     */
    private final Bitmap likeBitmap;
    private final Bitmap shareBitmap;
    private final Bitmap commentBitmap;
    private Bitmap deleteBitmap;
    private Bitmap checkedFilledBitmap;
    private Bitmap checkedBitmap;
    private final Bitmap pinBitmap;
    private final Bitmap playBitmap;
    private final Bitmap likeFilledBitmap;
    private Bitmap pollsBitmap;
    private final Bitmap quizBitmap;
    private final NotificationReactionsService reactionsService;
    private final PrivateMessageRepository privateMessageRepository;
    private final org.ocpsoft.prettytime.PrettyTime prettyTime;
    private final StringResolver stringResolver;
    private AvatarLoader avatarLoader;
    /**
     * Adapter position from the last bind; bindPost starts video playback automatically only when
     * this is 0.
     */
    public int position = 0;
    public boolean playing = false;
    /**
     * Set by setPublishCallback and never cleared; reset() reads it to decide whether the publish
     * button and its separator are visible.
     */
    private boolean publishEnabled;
    /**
     * Set true by bind's post-layout check when the last visible description line is ellipsized.
     * The read-more handler expands the text only while it is true and then flips it, and reset()
     * clears it when showDescription is on.
     */
    private boolean descriptionExpanded = false;
    /**
     * Player created by playVideo; while non-null, stopVideo stops and releases it and playVideo
     * tears it down before making a new one.
     */
    SimpleExoPlayer player;


    /**
     * The clickable flag chooses between the whole row opening details with long-press editing, or
     * only the content image opening a full-size view; bottomSheet may be null.
     */
    public FeedItemViewHolder(View itemView, final OrganisationLevel handler,
                              final Context context, final ThemeStyler theme,
                              boolean clickable, boolean showDescription,
                              boolean showComments, boolean showLikes, boolean showShare,
                              BottomSheetLayout bottomSheet) {
        super(itemView);
        this.itemView = itemView;
        this.handler = handler;
        this.showComments = showComments;
        this.showLikes = showLikes;
        this.bottomSheet = bottomSheet;
        // Reads the current app snapshot from a newly created store; later bind calls query it for
        // features, standing and branding.
        this.features = handler.createStore(context).current();
        this.theme = theme;
        this.showDescription = showDescription;
        this.showShare = showShare;
        this.card = itemView.findViewById(R.id.card);
        this.sourceName = itemView.findViewById(R.id.source_name);
        this.createdTime = itemView.findViewById(R.id.created_time);
        this.tag = itemView.findViewById(R.id.tag);
        this.topDescription = itemView.findViewById(R.id.top_description);
        this.readMore = itemView.findViewById(R.id.read_more);
        this.actionButton = itemView.findViewById(R.id.action_button);
        this.publishButton = itemView.findViewById(R.id.publish_button);
        this.sourceImage = itemView.findViewById(R.id.source_image);
        this.sourceImageProfile = itemView.findViewById(R.id.source_image_profile);
        // Author avatar, author badge, profile points and profile badge start hidden; bindAuthor,
        // loadSourceBadge and loadProfileBadge reveal the avatar and badges once there is data for
        // them.
        sourceImageProfile.setVisibility(View.GONE);
        this.sourceBadge = itemView.findViewById(R.id.source_badge_image);
        sourceBadge.setVisibility(View.GONE);
        this.logoContainer = itemView.findViewById(R.id.logo_container);
        this.contentImage = itemView.findViewById(R.id.content_image);
        this.playerView = itemView.findViewById(R.id.video_player);
        this.videoContainer = itemView.findViewById(R.id.video_container);
        this.videoImage = itemView.findViewById(R.id.video_image);
        this.playImage = itemView.findViewById(R.id.play_image);
        this.playImageContainer = itemView.findViewById(R.id.play_image_container);
        this.likeButton = itemView.findViewById(R.id.like);
        this.shareButton = itemView.findViewById(R.id.share);
        this.deleteButton = itemView.findViewById(R.id.delete);
        this.likeCount = itemView.findViewById(R.id.like_count);
        // The cast requires the layout's comment view to be an AspectImageView, although the field
        // is typed as a plain ImageView.
        this.commentButton = (AspectImageView) itemView.findViewById(R.id.comment);
        this.commentsCount = itemView.findViewById(R.id.comments_count);
        this.tagCard = itemView.findViewById(R.id.tag_card);
        this.profileCard = itemView.findViewById(R.id.profile_card);
        this.bottomSeparator = itemView.findViewById(R.id.bottom_separator);
        this.publishSeparator = itemView.findViewById(R.id.publish_separator);
        this.bottomBar = itemView.findViewById(R.id.bottom_bar);
        this.profileName = itemView.findViewById(R.id.profile_name);
        this.profilePoints = itemView.findViewById(R.id.profile_points);
        profilePoints.setVisibility(View.GONE);
        this.profileStatus = itemView.findViewById(R.id.profile_status);
        this.likersText = itemView.findViewById(R.id.likers_text);
        this.profileImage = itemView.findViewById(R.id.profile_image);
        this.badgeImage = itemView.findViewById(R.id.badge_image);
        badgeImage.setVisibility(View.GONE);
        this.pinImage = itemView.findViewById(R.id.pin_image);
        this.standingImageCard = itemView.findViewById(R.id.standing_image_card);
        this.standingContainerProfile = itemView.findViewById(R.id.standing_container_profile_card);
        this.standingImageProfile = itemView.findViewById(R.id.standing_image_profile_card);
        this.standingTitleProfile = itemView.findViewById(R.id.standing_title_profile_card);
        this.standingImageCardProfile = itemView.findViewById(R.id.standing_image_card_profile_card);
        this.standingContainer = itemView.findViewById(R.id.standing_container);
        this.standingImage = itemView.findViewById(R.id.standing_image);
        this.standingTitle = itemView.findViewById(R.id.standing_title);

        this.context = context;
        // like button
        this.likeBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.like, theme.secondaryColor());
        //share button
        this.shareBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.share, theme.secondaryColor());
        //comment button
        this.commentBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.comments, theme.secondaryColor());
        //delete button
        this.deleteBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.delete_black_filled, theme.secondaryColor());
        //checked filled bitmap
        this.checkedFilledBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.checked_balck_filled, theme.secondaryColor());
        //checked check mark bitmap
        this.checkedBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.checked_black, theme.secondaryColor());
        //pin bitmap
        this.pinBitmap = ImageUtils.tintedBitmap(context, R.drawable.pin_selected,
                theme.textOnSecondaryColor());
        //play filled
        this.playBitmap = ImageUtils.tintedBitmap(context, R.drawable.play_filled,
                theme.secondaryColor());
        // Default icon states: empty heart, delete icon, pin and play overlay; bind methods later
        // swap the like and delete images once the item's state is known.
        commentButton.setImageBitmap(commentBitmap);
        likeButton.setImageBitmap(likeBitmap);
        pinImage.setImageBitmap(pinBitmap);
        shareButton.setImageBitmap(shareBitmap);
        deleteButton.setImageBitmap(deleteBitmap);
        playImage.setImageBitmap(playBitmap);
        // Filled heart used only by showLiked; it is tinted with the same secondary colour as the
        // empty heart so the toggle changes shape, not colour.
        this.likeFilledBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.like_filled, theme.secondaryColor());
        //polls button
        this.pollsBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.polls, theme.textOnCardColor());
        //quiz button
        this.quizBitmap = ImageUtils.tintedBitmap(context,
                R.drawable.quiz, theme.textOnCardColor());
        // Created once per holder and reused: the notification like toggle and bind check use
        // reactionsService, and the private message like check uses privateMessageRepository.
        reactionsService = new NotificationReactionsService(context, handler);
        privateMessageRepository = new PrivateMessageRepository(context, handler);
        // Relative-time formatter set to the organisation's locale; bind() passes each item's
        // createdAt through it.
        prettyTime = new org.ocpsoft.prettytime.PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, handler));
        stringResolver = new StringResolver(context, handler);
        // Listeners are wired and the theme applied only after every view field and bitmap above
        // is assigned, since both steps dereference them.
        bindClickListeners(itemView, handler, context, clickable, showDescription);
        applyTheme();
    }

    /**
     * Installs the holder's fixed listeners once; apart from the read-more handler they read the
     * item field at click time, so one set serves every rebind. The action and publish buttons get
     * their listeners elsewhere.
     */
    private void bindClickListeners(View itemView, final OrganisationLevel handler,
                                    final Context context, boolean clickable, final boolean showDescription) {
        // Clickable holders send row taps and long presses to this class's onClick and
        // onLongClick; otherwise only the content image reacts, and no long-press menu is
        // possible.
        if (clickable) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        } else {
            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items without an image URL are skipped, so tapping an empty image area does
                    // nothing.
                    if (StringUtils.isNotEmpty(item.getImageUrl())) {
                        Intent intent = new Intent(context, ShowImageModalActivity.class);
                        new IntentBuilder(intent).putParcelable("level", handler).putString("url", item.getImageUrl()).apply();
                        context.startActivity(intent);
                    }
                }
            });
        }
        // Like toggle for posts and notifications only; the tap is run through
        // LoginGuard.runOrPromptLogin, and other item kinds ignore it.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginGuard.runOrPromptLogin(context, handler, new Action() {
                    @Override
                    public void execute() {
                        // This name guard also keeps likesServiceFor away from its exception,
                        // which fires for any other name.
                        if (item.getName().equals("Post") || item.getName().equals("Notification")) {
                            final Avatarable likeable = (Avatarable) item;
                            // A record keyed by the current user and item is built up front so the
                            // callbacks can cache or store it once the server answers.
                            JSONObject object = new JsonBuilder().put("user_id", AppPreferences.getAttendeeIdentity(context, handler))
                                    .put("item_id", likeable.getIdentity()).build();
                            final LikeRecord likeRecord = new LikeRecord(object);
                            final UserRepository likesService = likesServiceFor(item.getName());
                            // No cached record means the item is not liked yet, so this branch
                            // likes it; a cached record sends the tap to the unlike branch.
                            if (likesService.getItem(likeable.getIdentity()) == null) {
                                // The filled heart appears before the request and the button is
                                // dimmed to half opacity while it runs; on failure the empty heart
                                // is restored and a toast is shown.
                                showLiked();
                                likeButton.setAlpha(0.5F);
                                likesService.submitUserUpdate(likeable, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        likeButton.setAlpha(1.0F);
                                        if (success) {
                                            // Caching the record makes the next tap take the
                                            // unlike branch and lets later binds show the filled
                                            // heart.
                                            likesService.cacheItem(likeRecord, true);
                                            showLiked();
                                            // The server result and item type are posted on the
                                            // EventBus for any subscriber to react to.
                                            de.greenrobot.event.EventBus.getDefault()
                                                    .post(new PostEvent(result, item.getName()));
                                        } else {
                                            Toasts.showToast(context, "Like failed");
                                            showUnliked();
                                        }
                                    }
                                });
                            } else {
                                // Unlike has no early icon swap: the empty heart appears only
                                // after success, and a failure keeps the filled heart and shows a
                                // toast.
                                likeButton.setAlpha(0.5F);
                                likesService.submitUserChange(likeable, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        likeButton.setAlpha(1.0F);
                                        if (success) {
                                            likesService.storeItem(likeRecord);
                                            showUnliked();
                                            de.greenrobot.event.EventBus.getDefault()
                                                    .post(new PostEvent(result, item.getName()));
                                        } else {
                                            Toasts.showToast(context, "Post unlike failed");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    if (StringUtils.isNotEmpty(item.getTitle())) {
                        intent.putExtra("android.intent.extra.SUBJECT", item.getTitle());
                    }
                    if (StringUtils.isNotEmpty(item.getDescription())) {
                        intent.putExtra("android.intent.extra.TEXT", item.getDescription());
                    }
                    // A drawable that is not a BitmapDrawable, such as an empty view, yields null
                    // here, so the share falls back to text only.
                    Bitmap bitmap = contentImage.getDrawable() instanceof BitmapDrawable
                            ? ((BitmapDrawable) contentImage.getDrawable()).getBitmap() : null;
                    if (StringUtils.isNotEmpty(item.getImageUrl()) && bitmap != null) {
                        // The random UUID in the file name keeps repeated shares from overwriting
                        // each other's temp files.
                        File file = File.createTempFile(UUID.randomUUID().toString(), ".png",
                                AppFiles.tempDir(context, handler));
                        AppFiles.saveBitmap(bitmap, file);
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                    } else {
                        intent.setType("text/plain");
                    }
                    context.startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens the likers list. The item is cast to Avatarable, which fits because only bindPost
        // and bindNotification make this text visible, and the feature id is added only for posts.
        likersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LikesModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putParcelable("level", handler).putString("identity", ((Avatarable) item).getIdentity()).putString("type", item.getName());
                if (item.getName().equals("Post")) {
                    builder.putString("feature_id", ((Post) item).getFeatureSelectionId());
                }
                builder.apply();
                context.startActivity(intent);
            }
        });
        // Builds the same extras as the likers screen but opens the comments modal; the Avatarable
        // cast also covers private messages, whose binding shows this button.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentsModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putParcelable("level", handler).putString("identity", ((Avatarable) item).getIdentity()).putString("type", item.getName());
                if (item.getName().equals("Post")) {
                    builder.putString("feature_id", ((Post) item).getFeatureSelectionId());
                }
                builder.apply();
                context.startActivity(intent);
            }
        });
        // Tapping the author area opens that author's profile for posts and comments; every other
        // item kind ignores the tap.
        logoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getName().equals("Post")) {
                    User user = ((Post) item).getUser();
                    openUserProfile(user, context, handler);
                } else if (item.getName().equals("Comment")) {
                    User user = ((Comment) item).getUser();
                    openUserProfile(user, context, handler);
                }
            }
        });
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showDescription) {
                    // descriptionExpanded is true here only after bind found the text truncated.
                    // In that case the line cap is removed and the link hidden so the text expands
                    // in place; otherwise the tap is passed on as a row click.
                    if (descriptionExpanded) {
                        topDescription.setMaxLines(Integer.MAX_VALUE);
                        descriptionExpanded = !descriptionExpanded;
                        // requestLayout re-measures the view for its taller text and invalidate
                        // redraws it.
                        topDescription.requestLayout();
                        topDescription.invalidate();
                        readMore.setVisibility(View.GONE);
                    } else {
                        FeedItemViewHolder.this.itemView.performClick();
                    }
                }
            }
        });
        // Moderation toggle for social posts, which bindInstagram and bindTwitter show only to
        // admins. A draft is published, any other post goes through the approve call and is
        // treated as hidden on success, and the button stays dimmed while the request runs.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getName().equals("instagram")) {
                    final InstagramPost instagramPost = (InstagramPost) item;
                    SocialRepository socialRepository = new SocialRepository(context, instagramPost.getFeatureSelectionId(), handler);
                    deleteButton.setAlpha(0.5F);
                    if (instagramPost.isDraft()) {
                        socialRepository.publishInstagramPost(instagramPost, new ResultCallback<Void>() {
                            @Override
                            public void onResult(boolean success, Void result) {
                                deleteButton.setAlpha(1.0F);
                                if (success) {
                                    // markShown runs before the event, so the posted toString()
                                    // already reflects the change.
                                    instagramPost.markShown();
                                    de.greenrobot.event.EventBus.getDefault().post(new ItemChangedEvent(instagramPost.toString(), instagramPost.getName()));
                                    Toasts.showAltToast(context, "Showing post");
                                } else {
                                    // On failure the checked icon that bindInstagram uses for
                                    // drafts is put back.
                                    deleteButton.setImageBitmap(checkedBitmap);
                                    Toasts.showToast(context, "Showing post failed.");
                                }
                            }
                        });
                    } else {
                        socialRepository.approveInstagramPost(instagramPost, new ResultCallback<Void>() {
                            @Override
                            public void onResult(boolean success, Void result) {
                                deleteButton.setAlpha(1.0F);
                                if (success) {
                                    // markHidden runs before the event, so the string sent to
                                    // subscribers carries the hidden state.
                                    instagramPost.markHidden();
                                    de.greenrobot.event.EventBus.getDefault().post(new ItemChangedEvent(instagramPost.toString(), instagramPost.getName()));
                                    Toasts.showAltToast(context, "Post hidden");
                                } else {
                                    // On failure the delete icon used for non-draft posts is put
                                    // back.
                                    deleteButton.setImageBitmap(deleteBitmap);
                                    Toasts.showToast(context, "Hiding post failed");
                                }
                            }
                        });
                    }
                } else if (item.getName().equals("twitter")) {
                    final TwitterPost twitterPost = (TwitterPost) item;
                    SocialRepository socialRepository = new SocialRepository(context, twitterPost.getFeatureSelectionId(), handler);
                    deleteButton.setAlpha(0.5F);
                    if (twitterPost.isDraft()) {
                        socialRepository.publishTweet(twitterPost, new ResultCallback<Void>() {
                            @Override
                            public void onResult(boolean success, Void result) {
                                deleteButton.setAlpha(1.0F);
                                if (success) {
                                    // Unlike the Instagram branch, the tweet object is not marked
                                    // before its event is posted.
                                    de.greenrobot.event.EventBus.getDefault().post(new ItemChangedEvent(twitterPost.toString(), twitterPost.getName()));
                                    Toasts.showAltToast(context, "Showing post");
                                } else {
                                    deleteButton.setImageBitmap(checkedBitmap);
                                    Toasts.showToast(context, "Showing post Failed");
                                }
                            }
                        });
                    } else {
                        socialRepository.approveTweet(twitterPost, new ResultCallback<Void>() {
                            @Override
                            public void onResult(boolean success, Void result) {
                                deleteButton.setAlpha(1.0F);
                                if (success) {
                                    de.greenrobot.event.EventBus.getDefault().post(new ItemChangedEvent(twitterPost.toString(), twitterPost.getName()));
                                    Toasts.showAltToast(context, "Post hidden");
                                } else {
                                    deleteButton.setImageBitmap(deleteBitmap);
                                    Toasts.showToast(context, "Hiding post failed");
                                }
                            }
                        });
                    }
                } else {
                    item.getName().equals("Post");
                }
            }
        });
        // Opens the clip full screen. The cast to Post holds because only bindPost makes the video
        // container visible.
        playerView.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FullScreenPlayerModalActivity.class);
                new IntentBuilder(intent).putBoolean("hide_toolbar", true).putString("video_path", ((Post) item).getVideoUrl())
                        .putParcelable("level", handler).apply();
                context.startActivity(intent);
            }
        });
    }

    /**
     * Tapping your own avatar opens the Profile feature; anyone else's profile opens the user
     * modal with the user passed in string form. The user and its id must be non-null.
     */
    private void openUserProfile(User user, Context context, OrganisationLevel level) {
        if (user.getId().equals(AppPreferences.getAttendeeIdentity(context, level))) {
            openProfileFeature();
        } else {
            Intent intent = new Intent(context, UserModalActivity.class);
            new IntentBuilder(intent).putParcelable("level", level).putString("user", user.toString()).apply();
            context.startActivity(intent);
        }
    }

    /**
     * Post likes need a service built from the current post's feature id, so a new one is created
     * per call, while notifications share reactionsService. Any other type throws, so callers must
     * filter the name first.
     */
    private UserRepository likesServiceFor(String type) {
        if ("Post".equals(type)) {
            return postLikesService();
        }
        if (!"Notification".equals(type)) {
            throw new RuntimeException("What ??");
        }
        return reactionsService;
    }

    /**
     * Builds a new service from the bound item on each call, so item must be a Post when this
     * runs.
     */
    private PostLikesService postLikesService() {
        return new PostLikesService(context, handler, ((Post) item).getFeatureSelectionId());
    }

    /**
     * Only the icon changes; the like count text is left as bound.
     */
    public void showLiked() {
        likeButton.setImageBitmap(likeFilledBitmap);
    }

    public void showUnliked() {
        likeButton.setImageBitmap(likeBitmap);
    }

    /**
     * Row tap dispatcher keyed on the item name. The profile tile opens the Profile feature after
     * login, polls and quizzes open their feature item, posts open the timeline detail, and
     * notifications follow their link when it yields an intent. Private messages, local images and
     * social posts have no branch, so tapping them does nothing.
     */
    @Override
    public void onClick(View view) {
        if (item.getName().equals("Profile")) {
            LoginGuard.runOrPromptLogin(context, handler, new Action() {
                @Override
                public void execute() {
                    openProfileFeature();
                }
            });
        } else if (item.getName().equals("Poll")) {
            Poll poll = (Poll) item;
            Intent intent = new Intent(context, FeatureItemModalActivity.class);
            new IntentBuilder(intent).putParcelable("level", handler).putString("feature_id", poll.getFeatureSelectionId()).putString("item_id", poll.getId()).apply();
            context.startActivity(intent);
        } else if (item.getName().equals("Quiz")) {
            Quiz quiz = (Quiz) item;
            Intent intent = new Intent(context, FeatureItemModalActivity.class);
            new IntentBuilder(intent).putParcelable("level", handler).putString("feature_id", quiz.getFeatureSelectionId()).putString("item_id", quiz.getId()).apply();
            context.startActivity(intent);
        } else if (item.getName().equals("Post")) {
            openTimelineItem();
        } else if (item.getName().equals("Notification")) {
            PlatoNotification notification = (PlatoNotification) item;
            ResourceUri resource = notification.getLink();
            // A missing link, or one that buildIntent cannot turn into an intent, falls back to
            // the timeline detail view.
            if (resource != null) {
                Intent intent = PlatoNotification.buildIntent(context, resource, handler, notification.getId(), false);
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    openTimelineItem();
                }
            } else {
                openTimelineItem();
            }
        }
    }

    /**
     * Passes the item in string form together with this holder's show flags, so the detail screen
     * follows the same action settings; the feature id is added only for posts.
     */
    private void openTimelineItem() {
        Intent intent = new Intent(context, TimelineItemModalActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.putParcelable("level", handler).putString("data", item.toString()).putString("type", item.getName()).putBoolean("show_likes", showLikes)
                .putBoolean("show_comments", showComments).putBoolean("show_share", showShare);
        if (item.getName().equals("Post")) {
            builder.putString("feature_id", ((Post) item).getFeatureSelectionId());
        }
        builder.apply();
        context.startActivity(intent);
    }

    /**
     * Does nothing when the app snapshot has no feature of type Profile.
     */
    private void openProfileFeature() {
        Feature feature = features.getFeatureByType("Profile");
        if (feature != null) {
            Intent intent = new Intent(context, FeatureModalActivity.class);
            new IntentBuilder(intent).putParcelable("level", handler).putString("feature_id", feature.getId()).apply();
            context.startActivity(intent);
        }
    }

    /**
     * Applies theme colours once, from the constructor; bindPoll, bindQuiz and bindNotification
     * may later recolour the tag card per item.
     */
    public void applyTheme() {
        bottomSeparator.setBackgroundColor(theme.textOnCardColor());
        publishSeparator.setBackgroundColor(theme.textOnCardColor());
        // Card and text colours are set in one call, with the body texts in the first list and
        // sourceName alone in the second.
        theme.applyCardAndTexts(card, Arrays.asList(new TextView[]{createdTime, topDescription, likeCount, readMore, commentsCount, likersText}),
                Arrays.asList(new TextView[]{sourceName}));
        theme.applyCardAndTexts(tagCard, Arrays.asList(new TextView[]{tag}), new ArrayList());
        theme.applySecondaryButtons(Arrays.asList(new Button[]{actionButton, publishButton}));
        theme.applyCardAndTexts(profileCard, Arrays.asList(new TextView[]{profileStatus, profileName, profilePoints}), new ArrayList());
        // The profile tile background is the primary colour with a 0.85 alpha factor.
        profileCard.setBackgroundColor(ImageUtils.withAlpha(theme.primaryColor(), 0.85F));
        standingTitle.setTextColor(theme.secondaryColor());
        standingTitleProfile.setTextColor(theme.secondaryColor());
        readMore.setText(stringResolver.getString("global.labels.read_more"));
        playImageContainer.setBackgroundColor(ImageUtils.withAlpha(theme.textOnSecondaryColor(), 0.5F));
        ((GradientDrawable) standingImageCard.getBackground()).setColor(theme.secondaryColor());
        // The standing backgrounds above are cast to GradientDrawable, so the layout must define
        // them as shapes; the 0.2 alpha keeps the secondary-colour tint faint behind the standing
        // image.
        standingImageCard.setAlpha(0.2F);
        ((GradientDrawable) standingImageCardProfile.getBackground()).setColor(theme.secondaryColor());
        standingImageCardProfile.setAlpha(0.2F);
    }

    /**
     * Returns the holder to a neutral state before a new bind: optional parts are hidden, the main
     * card is shown, the attached player is released, and the description cap plus publish, share,
     * comment and like visibility are restored from the holder's flags. Bind methods mostly only
     * show what their item needs, so without reset parts of the previous item, such as its image,
     * would stay visible.
     */
    public void reset() {
        playing = false;
        badgeImage.setVisibility(View.GONE);
        sourceImage.setVisibility(View.GONE);
        sourceImageProfile.setVisibility(View.GONE);
        sourceBadge.setVisibility(View.GONE);
        profileCard.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        bottomSeparator.setVisibility(View.GONE);
        tagCard.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        readMore.setVisibility(View.GONE);
        topDescription.setVisibility(View.VISIBLE);
        pinImage.setVisibility(View.GONE);
        // hideActions runs before the flag checks below, which re-show like, comment and share
        // controls one by one, while the bottom bar and delete button stay hidden until a bind
        // method shows them.
        hideActions();
        standingContainerProfile.setVisibility(View.GONE);
        standingContainer.setVisibility(View.GONE);
        likersText.setText("");
        likersText.setVisibility(View.GONE);
        // The player attached to the view is stopped and released so a recycled row does not keep
        // playing the previous item's video.
        Player currentPlayer = playerView.getPlayer();
        if (currentPlayer != null) {
            currentPlayer.stop();
            currentPlayer.release();
        }
        // With descriptions enabled the text is capped at five lines so bind's check can detect
        // truncation; otherwise the line count is unlimited.
        if (showDescription) {
            topDescription.setMaxLines(5);
            descriptionExpanded = false;
        } else {
            topDescription.setMaxLines(Integer.MAX_VALUE);
        }
        if (publishEnabled) {
            publishSeparator.setVisibility(View.VISIBLE);
            publishButton.setVisibility(View.VISIBLE);
        } else {
            publishSeparator.setVisibility(View.GONE);
            publishButton.setVisibility(View.GONE);
        }
        if (showShare) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        if (showComments) {
            commentsCount.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentsCount.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        }
        if (showLikes) {
            likeButton.setVisibility(View.VISIBLE);
            likeCount.setVisibility(View.VISIBLE);
        } else {
            likeButton.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the shared parts (relative time, description, title, source image) and then calls the
     * bind method matching the item name; a name with no match, such as Comment, gets only the
     * shared parts. Item is assigned before the dispatch because the bind methods and their
     * deferred actions read it.
     */
    public void bind(int position, T listItem) {
        this.position = position;
        createdTime.setText(prettyTime.format(listItem.getCreatedAt()));
        // An empty description hides the text view entirely; a non-empty one, with showDescription
        // on, schedules the truncation check.
        if (StringUtils.isNotEmpty(listItem.getDescription())) {
            topDescription.setVisibility(View.VISIBLE);
            topDescription.setText(listItem.getDescription());
            if (showDescription) {
                // Runs after layout so the ellipsis of the last visible line can be checked
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 10 ms delay is posted to the current thread's looper. If the view
                        // has not been laid out by then, getLayout returns null and read-more
                        // stays hidden.
                        Layout layout = topDescription.getLayout();
                        if (layout != null) {
                            int lineCount = layout.getLineCount();
                            // Only the last laid-out line is checked: with the five-line cap and
                            // text needing seven lines, an ellipsis on line index 4 makes
                            // read-more appear.
                            if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                                readMore.setVisibility(View.VISIBLE);
                                descriptionExpanded = true;
                            }
                        }
                    }
                }, 10L);
            }
        } else {
            topDescription.setVisibility(View.GONE);
        }
        sourceName.setText(listItem.getTitle());
        sourceImage.setVisibility(View.VISIBLE);
        // Generic source image; the type-specific methods may replace it with a logo or icon, or
        // hide it in favour of the author avatar as bindAuthor does.
        Picasso.get().load(listItem.getSourceImageUrl()).into(sourceImage);
        item = listItem;
        if (listItem.getName().equals("Profile")) {
            bindProfile();
        }
        if (listItem.getName().equals("Post")) {
            bindPost((Post) listItem);
        }
        if (listItem.getName().equals("PrivateMessage")) {
            bindPrivateMessage((PrivateMessage) listItem);
        }
        if (listItem.getName().equals("LocalUserImage")) {
            bindLocalUserImage((LocalUserImage) listItem);
        }
        if (listItem.getName().equals("Notification")) {
            bindNotification(position, (PlatoNotification) listItem);
        }
        if (listItem.getName().equals("Poll")) {
            bindPoll();
        }
        if (listItem.getName().equals("Quiz")) {
            bindQuiz();
        }
        if (listItem.getName().equals("instagram")) {
            bindInstagram(position, (InstagramPost) listItem);
        }
        if (listItem.getName().equals("twitter")) {
            bindTwitter(position, (TwitterPost) listItem);
        }
    }

    /**
     * Square image, a "via Instagram" tag, and for logged-in admins a bottom bar holding only the
     * moderation button, which shows the checked icon for drafts and the delete icon otherwise.
     * Non-admins see no action bar, because reset hid it and this method never calls showActions.
     */
    private void bindInstagram(int position, final InstagramPost post) {
        loadSourceImage(this, position, post.getUserImageUrl());
        if (StringUtils.isNotEmpty(post.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            // A 1:1 aspect ratio gives social images a square frame.
            contentImage.setAspectRatio(1, 1);
            loadContentImage(post.getImageUrl());
        }
        tagCard.setVisibility(View.VISIBLE);
        tag.setText(stringResolver.getString("social.labels.via_instagram"));
        LoginGuard.runIfLoggedIn(context, handler, new Action() {
            @Override
            public void execute() {
                if (currentUser().isAdmin()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomSeparator.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    if (!post.isDraft()) {
                        deleteButton.setImageBitmap(deleteBitmap);
                    } else {
                        deleteButton.setImageBitmap(checkedBitmap);
                    }
                }
            }
        });
    }

    /**
     * Mirrors bindInstagram with the Twitter tag: a square image, and for logged-in admins the bar
     * with only the moderation button, its icon chosen by draft state.
     */
    private void bindTwitter(int position, final TwitterPost post) {
        loadSourceImage(this, position, post.getUserImageUrl());
        if (StringUtils.isNotEmpty(post.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            contentImage.setAspectRatio(1, 1);
            loadContentImage(post.getImageUrl());
        }
        tagCard.setVisibility(View.VISIBLE);
        tag.setText(stringResolver.getString("social.labels.via_twitter"));
        LoginGuard.runIfLoggedIn(context, handler, new Action() {
            @Override
            public void execute() {
                if (currentUser().isAdmin()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomSeparator.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                    if (!post.isDraft()) {
                        deleteButton.setImageBitmap(deleteBitmap);
                    } else {
                        deleteButton.setImageBitmap(checkedBitmap);
                    }
                }
            }
        });
    }

    /**
     * A placeholder shows while Picasso loads the URL in the background into the content image.
     */
    private void loadContentImage(String url) {
        Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder).into(contentImage);
    }

    /**
     * Poster frame for a video post, shown in videoImage under the play overlay until playVideo
     * hides both.
     */
    private void loadVideoImage(String url) {
        Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder).into(videoImage);
    }

    /**
     * Profile tile: swaps the main card for the profile card. A known attendee gets name, points,
     * status, avatar, badge and standing; otherwise the tile becomes a login prompt with the
     * default picture.
     */
    private void bindProfile() {
        profileCard.setVisibility(View.VISIBLE);
        card.setVisibility(View.GONE);
        if (AppPreferences.hasAttendeeIdentity(context, handler)) {
            User user = currentUser();
            profileName.setText(user.getFullName());
            profilePoints.setText(user.getPointsText());
            if (StringUtils.isNotEmpty(user.getStatus())) {
                profileStatus.setVisibility(View.VISIBLE);
                profileStatus.setText(user.getStatus());
            } else {
                profileStatus.setVisibility(View.GONE);
            }
            // The loader gets both the photo URL and the first name for the avatar view.
            avatarLoader = new AvatarLoader();
            avatarLoader.load(profileImage, user.getPhotoUrl(), user.getFirstName());
            // An explicit badge wins; otherwise the first entry of the badge list is used, and
            // with neither the badge image stays hidden.
            Tile badge = user.getBadge();
            if (badge != null) {
                loadProfileBadge(badge.getImageUrl());
            } else if (user.getBadges().size() != 0) {
                loadProfileBadge(user.getBadges().get(0).getImageUrl());
            }
            Standing standing = user.getStanding();
            // The standing row needs both the app-wide standing switch and a non-null standing on
            // the user.
            if (features.getFeatures().isStandingEnabled() && standing != null) {
                standingContainerProfile.setVisibility(View.VISIBLE);
                Picasso.get().load(standing.getImageUrl()).into(standingImageProfile);
                // The background is mutated before colouring so this holder's tint does not spread
                // to other views that share the same drawable state.
                standingTitleProfile.setText(standing.getTitle());
                ((GradientDrawable) standingContainerProfile.getBackground().mutate()).setColor(theme.parseColor(standing.getColor()));
            } else {
                standingContainerProfile.setVisibility(View.GONE);
            }
        } else {
            // Logged out: the standing and badge are hidden and the texts replaced, with the name
            // slot reading "Login".
            standingContainerProfile.setVisibility(View.GONE);
            badgeImage.setVisibility(View.GONE);
            Picasso.get().load(R.drawable.profile_default).into(profileImage);
            profileName.setText("Login");
            profilePoints.setText("");
            profileStatus.setText("");
        }
    }

    /**
     * The badge image is shown even for an empty URL, using a bundled fallback drawable in that
     * case.
     */
    private void loadProfileBadge(String url) {
        badgeImage.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).into(badgeImage);
        } else {
            Picasso.get().load(R.drawable.sponsors).into(badgeImage);
        }
    }

    /**
     * Shows an image the current user picked locally as a post by that user; the file is loaded
     * only if it still exists on disk, and the user's standing is bound too.
     */
    private void bindLocalUserImage(LocalUserImage image) {
        User user = currentUser();
        bindAuthor(this, currentUser());
        sourceName.setText(user.getFullName());
        File file = new File(image.getPath());
        if (file.exists()) {
            contentImage.setVisibility(View.VISIBLE);
            commentButton.setTag(R.id.comment, this);
            Picasso.get().load(file).into(new PicassoImageTarget(context, contentImage, true));
        }
        bindStanding(user.getStanding());
    }

    /**
     * Builds a new UserApiClient on each call and returns its current user; the admin and author
     * checks call it repeatedly.
     */
    private User currentUser() {
        return new UserApiClient(context, handler).getCurrentUser();
    }

    /**
     * Poll card: feature colour or theme on the tag card, the poll icon as source image, and an
     * optional image. The tag text then reflects the poll's state.
     */
    private void bindPoll() {
        final Poll poll = (Poll) item;
        // The poll's feature must exist in the snapshot, because its colour, name and id are used
        // below without a null check.
        final Feature feature = features.getFeatureById(poll.getFeatureSelectionId());
        if (StringUtils.isNotEmpty(feature.getColor())) {
            tagCard.setBackgroundColor(theme.parseColor(feature.getColor()));
        } else {
            theme.applyCardAndTexts(tagCard, Arrays.asList(new TextView[]{tag}), new ArrayList());
        }
        if (pollsBitmap != null) {
            sourceImage.setVisibility(View.VISIBLE);
            sourceImage.setImageBitmap(pollsBitmap);
        }
        tagCard.setVisibility(View.VISIBLE);
        // The tag can be overwritten twice: "Poll", then the closed label for closed polls, then
        // for logged-in users on open polls the feature name or the answered label. For example,
        // an open poll with a cached vote ends on the answered label.
        tag.setText("Poll");
        if (StringUtils.isNotEmpty(poll.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadContentImage(poll.getImageUrl());
        }
        if (poll.isClosed()) {
            tag.setText(stringResolver.getString("polls.labels.closed"));
        }
        LoginGuard.runIfLoggedIn(context, handler, new Action() {
            @Override
            public void execute() {
                if (!poll.isClosed()) {
                    // A cached PollVote under the poll id means the user has already answered.
                    if ((PollVote) new PollAnswersService(context, feature.getId(), handler).getItem(poll.getId()) == null) {
                        tag.setText(feature.getName());
                    } else {
                        tag.setText(stringResolver.getString("polls.labels.answered"));
                    }
                }
            }
        });
    }

    /**
     * Quiz card, like bindPoll, except that the tag card stays hidden for open, unanswered quizzes
     * and appears only once the quiz is closed or the user has answered it.
     */
    private void bindQuiz() {
        final Quiz quiz = (Quiz) item;
        final Feature feature = features.getFeatureById(quiz.getFeatureSelectionId());
        if (StringUtils.isNotEmpty(feature.getColor())) {
            tagCard.setBackgroundColor(theme.parseColor(feature.getColor()));
        } else {
            theme.applyCardAndTexts(tagCard, Arrays.asList(new TextView[]{tag}), new ArrayList());
        }
        if (quizBitmap != null) {
            sourceImage.setVisibility(View.VISIBLE);
            sourceImage.setImageBitmap(quizBitmap);
        }
        if (StringUtils.isNotEmpty(quiz.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadContentImage(quiz.getImageUrl());
        }
        if (quiz.isClosed()) {
            tagCard.setVisibility(View.VISIBLE);
            tag.setText(stringResolver.getString("quizzes.labels.closed"));
        }
        LoginGuard.runIfLoggedIn(context, handler, new Action() {
            @Override
            public void execute() {
                // Answered status comes from a cached QuizAnswers record under the quiz id and is
                // shown only while the quiz is open, so a closed quiz keeps its closed label.
                if (!quiz.isClosed() && (QuizAnswers) new QuizResultRepository(context, feature.getId(), handler).getItem(quiz.getId()) != null) {
                    tagCard.setVisibility(View.VISIBLE);
                    tag.setText(stringResolver.getString("quizzes.labels.answered"));
                }
            }
        });
    }

    /**
     * Notification card. Action visibility follows the holder's flags, and the badge colour and
     * text, pin, optional action button, counts, image and logo come from the notification; the
     * like icon is set from the cached reaction.
     */
    private void bindNotification(int position, final PlatoNotification notification) {
        tagCard.setVisibility(View.VISIBLE);
        sourceImage.setVisibility(View.VISIBLE);
        // With all three flags off the bar is hidden. Otherwise showActions reveals everything and
        // the checks below hide what is switched off.
        if (!showShare && !showLikes && !showComments) {
            hideActions();
        } else {
            showActions();
        }
        // likersText is shown with the likes flag here, but the likers check below hides it again
        // when nobody has liked yet.
        if (showLikes) {
            likeButton.setVisibility(View.VISIBLE);
            likeCount.setVisibility(View.VISIBLE);
            likersText.setVisibility(View.VISIBLE);
        } else {
            likeButton.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
            likersText.setVisibility(View.GONE);
        }
        if (showShare) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        if (showComments) {
            commentsCount.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentsCount.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        }
        // buildLikersText runs twice, once for the emptiness test and once for the text.
        if (StringUtils.isNotEmpty(buildLikersText(notification))) {
            likersText.setVisibility(View.VISIBLE);
            likersText.setText(buildLikersText(notification));
        } else {
            likersText.setVisibility(View.GONE);
        }
        // A per-notification badge colour and text override the theme defaults and the generic
        // notification label.
        if (StringUtils.isNotEmpty(notification.getBadgeColor())) {
            tagCard.setBackgroundColor(theme.parseColor(notification.getBadgeColor()));
        } else {
            theme.applyCardAndTexts(tagCard, Arrays.asList(new TextView[]{tag}), new ArrayList());
        }
        if (StringUtils.isNotEmpty(notification.getBadgeText())) {
            tag.setText(notification.getBadgeText());
        } else {
            tag.setText(stringResolver.getString("timeline.labels.notification"));
        }
        if (notification.getPinned()) {
            pinImage.setVisibility(View.VISIBLE);
        } else {
            pinImage.setVisibility(View.GONE);
        }
        // The button needs both text and URL. Its listener is replaced on each bind and captures
        // this notification, so a recycled holder never opens the previous one's link.
        if (StringUtils.isNotEmpty(notification.getActionText()) && StringUtils.isNotEmpty(notification.getActionUrl())) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(notification.getActionText());
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = !notification.getActionUrl().startsWith("http://") && !notification.getActionUrl().startsWith("https://")
                            ? "http://" + notification.getActionUrl()
                            : notification.getActionUrl();
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    context.startActivity(intent);
                }
            });
        }
        // Zero counts show as empty text and also clear the content description, so accessibility
        // reads nothing rather than "0 Comments".
        String comments = countText(Integer.valueOf(notification.getCommentsCount()));
        commentsCount.setText(comments);
        if (StringUtils.isNotEmpty(comments)) {
            commentsCount.setContentDescription(comments + " Comments");
        } else {
            commentsCount.setContentDescription("");
        }
        String likes = countText(Integer.valueOf(notification.getLikesCount()));
        likeCount.setText(likes);
        if (StringUtils.isNotEmpty(likes)) {
            likeCount.setContentDescription(likes + " Likes");
        } else {
            likeCount.setContentDescription("");
        }
        if (StringUtils.isNotEmpty(notification.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadContentImage(notification.getImageUrl());
        }
        // Without its own logo the notification shows the app's branding logo as its source image.
        if (StringUtils.isNotEmpty(notification.getLogoUrl())) {
            loadSourceImage(this, position, notification.getLogoUrl());
        } else {
            Picasso.get().load(features.getBranding().getLogoUrl()).into(sourceImage);
        }
        // Logged-in users see the filled heart when a reaction is cached for this notification id;
        // logged-out users keep the icon the view already had.
        LoginGuard.runIfLoggedIn(context, handler, new Action() {
            @Override
            public void execute() {
                if ((LikeRecord) reactionsService.getItem(notification.getId()) != null) {
                    showLiked();
                } else {
                    showUnliked();
                }
            }
        });
    }

    /**
     * Zero maps to an empty string and any other value to its decimal text; for example 0 gives ""
     * and 12 gives "12".
     */
    private String countText(Integer count) {
        return count.intValue() == 0 ? "" : String.valueOf(count);
    }

    /**
     * Post card. Action visibility comes from the post's feature settings, the video or image is
     * chosen, the author, likers, counts and standing are bound, and the like state is read from
     * the feature-scoped like cache.
     */
    private void bindPost(final Post post) {
        String featureId = post.getFeatureSelectionId();
        Feature feature = features.getFeatureById(featureId);
        if (feature != null) {
            // Settings are parsed from the feature's config; when share, likes and comments are
            // all disabled the whole bar is hidden.
            PostSettings settings = new PostSettings(feature.getConfig());
            if (!settings.isShareEnabled() && !settings.isLikesEnabled() && !settings.isCommentsEnabled()) {
                hideActions();
            } else {
                showActions();
            }
            if (StringUtils.isNotEmpty(post.getVideoUrl())) {
                videoContainer.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.VISIBLE);
                playImageContainer.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(post.getImageUrl())) {
                    loadVideoImage(post.getImageUrl());
                }
                // Only the row at position 0 starts playing automatically; other video posts show
                // the poster and play overlay.
                if (position == 0) {
                    playVideo();
                }
            }
            if (settings.isShareEnabled()) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            if (settings.isLikesEnabled()) {
                likeButton.setVisibility(View.VISIBLE);
                likeCount.setVisibility(View.VISIBLE);
                likersText.setVisibility(View.VISIBLE);
            } else {
                likeButton.setVisibility(View.GONE);
                likeCount.setVisibility(View.GONE);
                likersText.setVisibility(View.GONE);
            }
            if (settings.isCommentsEnabled()) {
                commentsCount.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.VISIBLE);
            } else {
                commentsCount.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
            }
        } else {
            // Without a matching feature every action is shown, with no per-feature filtering.
            showActions();
        }
        if (StringUtils.isNotEmpty(buildLikersText((Avatarable) post))) {
            likersText.setVisibility(View.VISIBLE);
            likersText.setText(buildLikersText((Avatarable) post));
        } else {
            likersText.setVisibility(View.GONE);
        }
        bindAuthor(this, post.getUser());
        // The content image is used only for posts without video; with video the same image URL
        // serves as the poster instead.
        if (StringUtils.isEmpty(post.getVideoUrl()) && StringUtils.isNotEmpty(post.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadContentImage(post.getImageUrl());
        }
        String comments = countText(Integer.valueOf(post.getCommentsCount()));
        commentsCount.setText(comments);
        if (StringUtils.isNotEmpty(comments)) {
            commentsCount.setContentDescription(comments + " Comments");
        } else {
            commentsCount.setContentDescription("");
        }
        String likes = countText(Integer.valueOf(post.getLikesCount()));
        likeCount.setText(likes);
        if (StringUtils.isNotEmpty(likes)) {
            likeCount.setContentDescription(likes + " Likes");
        } else {
            likeCount.setContentDescription("");
        }
        // The post must have a non-null user, since bindAuthor and this standing lookup both
        // dereference it.
        bindStanding(post.getUser().getStanding());
        // Logged in, the like icon follows the cached like record; logged out, the fallback hides
        // the delete button.
        LoginGuard.runOrFallback(context, handler, new Action() {
            @Override
            public void execute() {
                // Posts without an id skip the lookup and keep whichever like icon the view last
                // had.
                if (post.getId() != null) {
                    if ((LikeRecord) postLikesService().getItem(post.getId()) != null) {
                        showLiked();
                    } else {
                        showUnliked();
                    }
                }
            }
        }, new Action() {
            @Override
            public void execute() {
                deleteButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops and releases the player only for posts that have one; stop(true) also resets the
     * player's media, then the poster and play overlay return and the view is detached.
     */
    public void stopVideo() {
        if (item.getName().equals("Post")) {
            Post post = (Post) item;
            SimpleExoPlayer currentPlayer = player;
            if (currentPlayer != null) {
                currentPlayer.stop(true);
                player.release();
                player = null;
                videoImage.setVisibility(View.VISIBLE);
                playImageContainer.setVisibility(View.VISIBLE);
                playerView.setPlayer(null);
                if (StringUtils.isNotEmpty(post.getImageUrl())) {
                    loadVideoImage(post.getImageUrl());
                }
            }
        }
    }

    /**
     * Returns true once a player has been created and set to play, or false when the item is not a
     * post or has no video URL.
     */
    public boolean playVideo() {
        if (item.getName().equals("Post")) {
            Post post = (Post) item;
            if (StringUtils.isNotEmpty(post.getVideoUrl())) {
                // Adaptive track selection uses the bandwidth meter's throughput estimate to pick
                // a stream variant; a fresh meter and selector are built on every call.
                com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
                com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(
                        new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter));
                // An existing player is torn down first, so each holder owns at most one player.
                if (player != null) {
                    stopVideo();
                }
                player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                videoImage.setVisibility(View.GONE);
                playImageContainer.setVisibility(View.GONE);
                playerView.setPlayer(player);
                // The factory's string argument is the user agent sent with the HTTP requests for
                // the clip.
                com.google.android.exoplayer2.source.ExtractorMediaSource mediaSource = new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("plato"))
                        .createMediaSource(Uri.parse(post.getVideoUrl()));
                player.prepare(mediaSource);
                // Repeat mode 2 is Player.REPEAT_MODE_ALL, so the clip loops; setPlayWhenReady
                // starts playback as soon as enough is buffered.
                player.setRepeatMode(2);
                player.setPlayWhenReady(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the author avatar in place of the plain source image, loading a default picture first
     * so a recycled view does not briefly show the previous author. Badge choice is the same as in
     * bindProfile: explicit badge first, else the first listed one.
     */
    private void bindAuthor(FeedItemViewHolder holder, User user) {
        Picasso.get().load(R.drawable.profile_default).into(holder.sourceImageProfile);
        sourceImageProfile.setVisibility(View.VISIBLE);
        sourceImage.setVisibility(View.GONE);
        avatarLoader = new AvatarLoader();
        avatarLoader.load(holder.sourceImageProfile, user.getPhotoUrl(), user.getFirstName());
        Tile badge = user.getBadge();
        if (badge != null) {
            loadSourceBadge(badge.getImageUrl());
        } else if (user.getBadges().size() != 0) {
            loadSourceBadge(user.getBadges().get(0).getImageUrl());
        }
    }

    /**
     * The badge view is shown even when the URL is empty, using a bundled fallback drawable in
     * that case.
     */
    private void loadSourceBadge(String url) {
        sourceBadge.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(url).into(sourceBadge);
        } else {
            Picasso.get().load(R.drawable.sponsors).into(sourceBadge);
        }
    }

    /**
     * Shows the standing row only when the app's standing switch is on and a standing is given;
     * otherwise, including for null, the row is hidden.
     */
    public void bindStanding(Standing standing) {
        if (features.getFeatures().isStandingEnabled() && standing != null) {
            standingContainer.setVisibility(View.VISIBLE);
            Picasso.get().load(standing.getImageUrl()).into(standingImage);
            standingTitle.setText(standing.getTitle());
            ((GradientDrawable) standingContainer.getBackground().mutate()).setColor(theme.parseColor(standing.getColor()));
        } else {
            standingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Private message card: only comments are offered, since likes and share are hidden right
     * after showActions. The author and optional image are bound, and logged-in users get the like
     * icon from the repository's cached record, though the like button itself stays hidden.
     */
    private void bindPrivateMessage(final PrivateMessage message) {
        showActions();
        likeButton.setVisibility(View.GONE);
        likeCount.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        message.getUser().getPhotoUrl();
        bindAuthor(this, message.getUser());
        if (StringUtils.isNotEmpty(message.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            loadContentImage(message.getImageUrl());
        }
        commentsCount.setText(countText(Integer.valueOf(message.getCommentsCount())));
        LoginGuard.runIfLoggedIn(context, handler, new Action() {
            @Override
            public void execute() {
                if ((LikeRecord) privateMessageRepository.getItem(message.getId()) != null) {
                    showLiked();
                } else {
                    showUnliked();
                }
            }
        });
    }

    /**
     * A default picture is loaded first so a recycled row does not show the previous image while
     * the URL loads. RGB_565 decoding uses two bytes per pixel instead of four, and an empty URL
     * leaves the default in place.
     */
    private void loadSourceImage(FeedItemViewHolder holder, int position, String url) {
        Picasso.get().load(R.drawable.profile_default).into(holder.sourceImage);
        sourceImage.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(Uri.parse(url)).config(Bitmap.Config.RGB_565).into(holder.sourceImage);
        }
    }

    /**
     * Turns on the publish button, which becomes visible at the next reset(). Tapping it reports
     * success with whatever item is bound at that moment.
     */
    public void setPublishCallback(final ResultCallback<T> callback) {
        publishEnabled = true;
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onResult(true, item);
            }
        });
    }

    /**
     * Shows the bar and every action except delete; callers then hide the actions they do not
     * want, and only the social admin path shows delete again.
     */
    private void showActions() {
        bottomSeparator.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);
        likeCount.setVisibility(View.VISIBLE);
        commentButton.setVisibility(View.VISIBLE);
        commentsCount.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Hides the bar and all of its buttons but leaves the separators, which reset() and
     * showActions manage.
     */
    private void hideActions() {
        bottomBar.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
        likeCount.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
        commentsCount.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Offers edit and delete in a bottom sheet for logged-in users, only on posts they wrote or
     * when they are an admin, and only when a sheet layout exists.
     */
    @Override
    public boolean onLongClick(View view) {
        LoginGuard.runIfLoggedIn(context, handler, new Action() {
            @Override
            public void execute() {
                // The author check compares the post's user id with the current user's id, so the
                // post's user and id must be non-null.
                if (bottomSheet != null && item.getName().equals("Post")
                        && (((Post) item).getUser().getId().equals(currentUser().getId()) || currentUser().isAdmin())) {
                    com.flipboard.bottomsheet.commons.MenuSheetView menuSheet = new com.flipboard.bottomsheet.commons.MenuSheetView(context,
                            com.flipboard.bottomsheet.commons.MenuSheetView.MenuType.LIST, "",
                            new com.flipboard.bottomsheet.commons.MenuSheetView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Any open sheet is dismissed before the chosen action opens its
                            // screen or dialog.
                            if (bottomSheet.isSheetShowing()) {
                                bottomSheet.dismissSheet();
                            }
                            if (menuItem.getItemId() == R.id.edit_post) {
                                Intent intent = new Intent(context, EditPostModalActivity.class);
                                new IntentBuilder(intent).putParcelable("level", handler).putString("post", item.toString())
                                        .putString("feature_id", ((Post) item).getFeatureSelectionId()).apply();
                                context.startActivity(intent);
                            } else if (menuItem.getItemId() == R.id.delete_post) {
                                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                                dialogBuilder.setMessage(stringResolver.getString("timeline.message.confirm_delete"));
                                dialogBuilder.setPositiveButton(stringResolver.getString("timeline.labels.yes"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion runs only after the positive button; on success
                                        // an ItemChangedEvent carrying the post's string form and
                                        // the type "Post" is posted.
                                        new PostsService(context, ((Post) item).getFeatureSelectionId(), handler)
                                                .deletePost((Post) item, new ResultCallback<Post>() {
                                            @Override
                                            public void onResult(boolean success, Post result) {
                                                if (success) {
                                                    de.greenrobot.event.EventBus.getDefault()
                                                            .post(new ItemChangedEvent(item.toString(), "Post"));
                                                    Toasts.showAltToast(context, "Post Deleted");
                                                } else {
                                                    Toasts.showToast(context, "Deleting Post Failed");
                                                }
                                            }
                                        });
                                    }
                                });
                                dialogBuilder.setNegativeButton(stringResolver.getString("timeline.labels.no"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                });
                                dialogBuilder.create().show();
                            }
                            return true;
                        }
                    });
                    menuSheet.inflateMenu(R.menu.post_options);
                    Menu menu = menuSheet.getMenu();
                    MenuItem editItem = menu.findItem(R.id.edit_post);
                    MenuItem deleteItem = menu.findItem(R.id.delete_post);
                    editItem.setTitle("Edit");
                    deleteItem.setTitle(stringResolver.getString("timeline.labels.delete"));
                    bottomSheet.showWithSheetView(menuSheet);
                }
            }
        });
        // Returning true consumes the long press even when no menu is shown, so no click follows
        // it.
        return true;
    }

    /**
     * Builds the likers sentence from the top likers list and the total like count; an empty list
     * gives an empty string, which callers treat as hiding the text.
     */
    public String buildLikersText(Avatarable likeable) {
        if (likeable.getTopLikers().size() == 0) {
            return "";
        }
        // One top liker: that name followed by the singular label.
        if (likeable.getTopLikers().size() == 1) {
            return likeable.getTopLikers().get(0).getFullName() + " " + stringResolver.getString("like_likers.labels.one");
        }
        // Two named likers are listed on their own only when exactly two likes exist; with a
        // larger count and the same two top likers the sentence falls through to the "others"
        // form.
        if (likeable.getTopLikers().size() == 2 && likeable.getLikesCount() == 2) {
            return likeable.getTopLikers().get(0).getFullName() + " & " + likeable.getTopLikers().get(1).getFullName() + " "
                    + stringResolver.getString("like_likers.labels.two");
        }
        // Others is the total minus the two named likers; for example, with 7 likes and top likers
        // A and B the result is "A, B & 5" followed by the plural label.
        int others = likeable.getLikesCount() - 2;
        return likeable.getTopLikers().get(0).getFullName() + ", " + likeable.getTopLikers().get(1).getFullName() + " & " + others + " "
                + stringResolver.getString("like_likers.labels.more");
    }
}
