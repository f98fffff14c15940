/*
 * Renders a feed of blog stories as cards in a scrolling list and wires each card's interactions
 * to other screens and the like and delete services. The adapter builds the shared theme, tinted
 * icons, like store and feature settings once in its constructor. Each BlogViewHolder hides the
 * controls that the settings turn off and attaches its listeners once, then fills the card for
 * each story passed to bind. The listeners read the holder's current item, so they always act on
 * whichever story was bound last. Likes, shares, comments, likers, location and author taps start
 * activities or server calls. Admins can delete a story from a long-press bottom sheet.
 */
package io.aida.plato.activities.blog;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.LikesModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.model.Avatarable;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.Location2;
import io.aida.plato.model.Story;
import io.aida.plato.model.StoryList;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.BlogRepository;
import io.aida.plato.repository2.BlogRepository2;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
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

public class BlogAdapter extends CollectionAdapter<Story, BlogAdapter.BlogViewHolder> {

    /**
     * Context used for every startActivity, toast and dialog that the holders launch.
     */
    private Context context4;

    /**
     * Resolves localised UI strings by key for the current organisation level.
     */
    protected StringResolver strings;

    private OrganisationLevel level;
    private ThemeStyler styler;
    private String featureId;

    /**
     * Icons are tinted with the theme's secondary colour once in the constructor and shared by
     * every holder, so no holder decodes or tints its own copy.
     */
    private Bitmap likeIcon;
    private Bitmap likeFilledIcon;
    private Bitmap commentIcon;
    private Bitmap shareIcon;
    private Bitmap locationIcon;

    /**
     * Per-feature switches for share, likes and comments, read once from the feature's config;
     * holders consult them when created and when bound.
     */
    private BlogSettings features;

    private final AvatarLoader imageLoader;
    /**
     * Local record of which items the current user has liked, and the channel used to submit like
     * and unlike requests.
     */
    private final BlogRepository likeStore;
    /**
     * Formats story times as relative phrases in the organisation's configured locale.
     */
    private org.ocpsoft.prettytime.PrettyTime prettyTime;
    private final BottomSheetLayout bottomSheet;
    private final LayoutInflater inflater;


    public BlogAdapter(Context context,
                       StoryList items,
                       EndlessScrollListener m_infinite_listener,
                       View header,
                       OrganisationLevel level,
                       String featureId,
                       BottomSheetLayout bottomSheet) {
        super(context, level, items, m_infinite_listener, header);
        // The locale comes from AppConfig for this context and level, so relative times match the
        // rest of the app's language.
        prettyTime = new org.ocpsoft.prettytime.PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));
        this.level = level;
        this.featureId = featureId;
        inflater = LayoutInflater.from(context);
        this.context4 = context;
        this.bottomSheet = bottomSheet;
        styler = new ThemeStyler(context, level);
        // Every icon must exist before the first holder is built, because the holder constructor
        // assigns these bitmaps straight to its image views.
        likeIcon = ImageUtils.tintedBitmap(context, R.drawable.like, styler.secondaryColor());
        shareIcon = ImageUtils.tintedBitmap(context, R.drawable.share, styler.secondaryColor());
        commentIcon = ImageUtils.tintedBitmap(context, R.drawable.comments, styler.secondaryColor());
        likeFilledIcon = ImageUtils.tintedBitmap(context, R.drawable.like_filled, styler.secondaryColor());
        locationIcon = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, styler.secondaryColor());
        // Like state is kept per feature, so the same story id in two features is tracked
        // separately.
        likeStore = new BlogRepository(context, level, featureId);
        strings = new StringResolver(context, level);
        imageLoader = new AvatarLoader();
        // The settings come from the current organisation's feature with this featureId; that
        // feature must exist when the adapter is created.
        features = new BlogSettings(
                new OrganisationService(context, level).current()
                        .getFeatureById(featureId).getConfig()
        );
    }

    @Override
    public BlogAdapter.BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBlogViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BlogAdapter.BlogViewHolder holder, int position) {
        bindBlogViewHolder(holder, position);
    }

    /**
     * Each card inflates blog_item without attaching it to the parent, as RecyclerView requires,
     * and gets the adapter's bottom sheet for admin actions.
     */
    public BlogViewHolder createBlogViewHolder(ViewGroup parent, int viewType) {
        return new BlogViewHolder(inflater.inflate(R.layout.blog_item, parent, false), bottomSheet);
    }

    /**
     * The position indexes the visible items list, so it must use the same positions the base
     * adapter reports as its item count.
     */
    public void bindBlogViewHolder(final BlogViewHolder holder, final int position) {
        holder.bind(this.getVisibleItems().get(position));
    }

    /**
     * Builds the "who liked this" line from the top likers and the total like count. For example,
     * two top likers and a count of 5 give "A, B & 3" plus the "more" label, and no likers give an
     * empty string, which bind uses to hide the line.
     */
    public String likersText(Avatarable target) {
        if (target.getTopLikers().size() == 0) {
            return "";
        } else if (target.getTopLikers().size() == 1) {
            return target.getTopLikers().get(0).getFullName() + " " + strings.getString("like_likers.labels.one");
        } else if (target.getTopLikers().size() == 2 && target.getLikesCount() == 2) {
            return target.getTopLikers().get(0).getFullName() + " & " + target.getTopLikers().get(1).getFullName() + " " + strings.getString("like_likers.labels.two");
        } else {
            // The two named likers are subtracted from the total, so a count of 12 shows "& 10".
            int more = target.getLikesCount() - 2;
            return target.getTopLikers().get(0).getFullName() + ", " + target.getTopLikers().get(1).getFullName()
                    + " & " + more + " " + strings.getString("like_likers.labels.more");
        }
    }

    /**
     * Holds one card's views; the listeners set up here persist across rebinds and read the item
     * field at click time.
     */
    public class BlogViewHolder extends BaseViewHolder implements View.OnLongClickListener {

        /**
         * The story currently bound; null until bind runs, so the listeners depend on bind having
         * been called first.
         */
        public Story item;
        public View itemView;
        public TextView titleView;
        public TextView nameView;
        public TextView timeView;
        public View container;
        public CoverImageView coverImage;
        public AvatarView authorAvatar;
        private final ImageView shareButton;
        private final ImageView likeButton;
        private final TextView likeCount;
        private final ImageView commentButton;
        private final TextView commentsCount;
        private final TextView likersText;
        private final ImageView locationIconView;
        private final View locationContainer;
        private final TextView locationTitle;
        private final TextView contentView;
        public View bottomSeparator;
        /**
         * May be null, in which case the long-press admin menu is never shown.
         */
        private BottomSheetLayout bottomSheet;

        public BlogViewHolder(View view, BottomSheetLayout bottomSheet) {
            super(view);
            this.itemView = view;
            this.bottomSheet = bottomSheet;
            container = itemView.findViewById(R.id.container);
            coverImage = (CoverImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            authorAvatar = (AvatarView) itemView.findViewById(R.id.author);
            shareButton = (ImageView) itemView.findViewById(R.id.share);
            likeButton = (ImageView) itemView.findViewById(R.id.like);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            commentButton = (ImageView) itemView.findViewById(R.id.comment);
            commentsCount = (TextView) itemView.findViewById(R.id.comments_count);
            likersText = (TextView) itemView.findViewById(R.id.likers_text);
            locationIconView = (ImageView) itemView.findViewById(R.id.location);
            locationContainer = itemView.findViewById(R.id.location_container);
            locationTitle = (TextView) itemView.findViewById(R.id.location_title);
            contentView = (TextView) view.findViewById(R.id.content);
            bottomSeparator = itemView.findViewById(R.id.bottom_separator);
            // The shared tinted icons are set once here; afterwards only the like button's image
            // changes, through showLiked and showUnliked.
            commentButton.setImageBitmap(commentIcon);
            likeButton.setImageBitmap(likeIcon);
            shareButton.setImageBitmap(shareIcon);
            locationIconView.setImageBitmap(locationIcon);
            // The cover stays hidden until bind finds that the story has one.
            coverImage.setVisibility(View.GONE);
            // Tapping the card opens the feature's detail screen for the bound story's identity.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FeatureFragmentFactory.createIntent(
                            context4,
                            level,
                            featureId,
                            item.getIdentity()
                    );
                    context4.startActivity(intent);
                }
            });
            // The holder itself handles long presses to show the admin options sheet.
            itemView.setOnLongClickListener(this);
            applyTheme();
            // Opens the comments screen, passing the story serialised as JSON text along with its
            // identity, feature id and a "Blog" type tag.
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context4, CommentsModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("data", item.toString())
                            .putString("identity", item.getIdentity())
                            .putString("feature_id", featureId)
                            .putString("type", "Blog")
                            .apply();
                    context4.startActivity(intent);
                }
            });
            // Shares the story through the system chooser of ACTION_SEND targets.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // Title and content are added only when non-empty; the content is
                        // converted from HTML so receivers get styled text rather than markup.
                        if (StringUtils.isNotEmpty(item.getTitle())) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                        }
                        if (StringUtils.isNotEmpty(item.getContent())) {
                            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(item.getContent()));
                        }
                        // The bitmap is taken from what the cover view currently displays, so the
                        // image shared is the one already loaded and no download is needed.
                        Bitmap bitmap = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
                        // The image is attached only if the story has a cover and the view has a
                        // bitmap; otherwise the share is plain text.
                        if (item.hasCover() && bitmap != null) {
                            // The bitmap is written to a uniquely named PNG in the app's temp
                            // directory so another app can read it through a file URI.
                            File file = File.createTempFile(UUID.randomUUID().toString(), ".png", AppFiles.tempDir(context4, level));
                            AppFiles.saveBitmap(bitmap, file);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        } else {
                            intent.setType("text/plain");
                        }
                        context4.startActivity(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Toggles the user's like, prompting a login first when the user is signed out.
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginGuard.runOrPromptLogin(context4, level, new Action() {
                        @Override
                        public void execute() {
                            // Request parameters pairing the attendee id with the item id, wrapped
                            // in a LikeRecord so the local store can be updated after the server
                            // answers.
                            final Avatarable avatarable = item;
                            final JSONObject params = new JsonBuilder()
                                    .put("user_id", AppPreferences.getAttendeeIdentity(context4, level))
                                    .put("item_id", avatarable.getIdentity())
                                    .build();
                            final LikeRecord likeRecord = new LikeRecord(params);
                            // Whether the item is liked is decided only by the local store, not by
                            // the story's like count.
                            boolean liked = likeStore.getItem(avatarable.getIdentity()) != null;
                            if (!liked) {
                                // The filled icon shows at once, and the button dims to half
                                // opacity while the request is in flight.
                                showLiked();
                                likeButton.setAlpha(0.5f);
                                likeStore.submitUserUpdate(avatarable, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        likeButton.setAlpha(1f);
                                        if (success) {
                                            // On success the like is cached locally so later binds
                                            // show it as liked, and a PostEvent carrying the
                                            // server result lets other screens refresh.
                                            likeStore.cacheItem(likeRecord, true);
                                            showLiked();
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(result, "Blog"));
                                        } else {
                                            Toasts.showToast(context4, strings.getString("connection.message.error"));
                                            // On failure the optimistic filled icon is reverted.
                                            showUnliked();
                                        }
                                    }
                                });
                            } else {
                                // Unliking does not change the icon until the server confirms it;
                                // on failure only a toast appears and the icon stays filled.
                                likeButton.setAlpha(0.5f);
                                likeStore.submitUserChange(avatarable, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        likeButton.setAlpha(1f);
                                        if (success) {
                                            // The record built for this item is passed to the
                                            // store's storeItem on a successful unlike.
                                            likeStore.storeItem(likeRecord);
                                            showUnliked();
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(result, "Blog"));
                                        } else {
                                            Toasts.showToast(context4, strings.getString("connection.message.error"));
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            // Visibility switches are applied once per holder, because the settings do not change
            // during the adapter's life.
            if (!features.isShareShown()) {
                shareButton.setVisibility(View.GONE);
            }
            if (!features.isShowLikes()) {
                likeButton.setVisibility(View.GONE);
                likeCount.setVisibility(View.GONE);
                likersText.setVisibility(View.GONE);
            }
            if (!features.isShowComments()) {
                commentButton.setVisibility(View.GONE);
                commentsCount.setVisibility(View.GONE);
            }
            // The separator above the action row is hidden only when all three actions are off, so
            // no empty divided row remains.
            if (!features.isShowLikes() && !features.isShowComments() && !features.isShareShown()) {
                bottomSeparator.setVisibility(View.GONE);
            }
            // Tapping the avatar opens the first creator's profile; stories with no creator ignore
            // the tap.
            authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = item.getFirstCreator();
                    if (user != null) {
                        openUserModal(user);
                    }
                }
            });
            // The location screen opens only if the story has a location with an address or
            // coordinates; a name alone is not enough.
            locationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Location2 location = item.getLocation();
                    if (location != null && (location.hasAddress() || location.hasCoordinates())) {
                        Intent intent = new Intent(context4, LocationModalActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("location", location.toString())
                                .apply();
                        context4.startActivity(intent);
                    }
                }
            });
            // Opens the full list of people who liked the story.
            likersText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context4, LikesModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("identity", item.getIdentity())
                            .putString("type", "Blog")
                            .putString("feature_id", featureId)
                            .apply();
                    context4.startActivity(intent);
                }
            });
        }

        /**
         * Applies the card background and the on-card text colour to the listed text views; the
         * separator uses the same text colour so it contrasts with the card.
         */
        public void applyTheme() {
            styler.applyCardAndTexts(
                    container,
                    Arrays.asList(titleView, nameView, timeView, likeCount, commentsCount,
                            locationTitle, contentView, likersText),
                    new ArrayList<TextView>()
            );
            bottomSeparator.setBackgroundColor(styler.textOnCardColor());
        }

        /**
         * Fills every view from the story, and resets hidden or visible states both ways because a
         * recycled holder may still show the previous story's state.
         */
        public void bind(final Story story) {
            // Storing the story here is what makes every listener act on this story.
            this.item = story;
            titleView.setText(story.getTitle());
            if (story.hasCover()) {
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setCover(story.getCover());
            } else {
                coverImage.setVisibility(View.GONE);
            }
            // The likers line needs both the likes feature enabled and a non-empty text;
            // likersText is evaluated twice, once for the check and once for the text.
            if (features.isShowLikes() && StringUtils.isNotEmpty(likersText(story))) {
                likersText.setVisibility(View.VISIBLE);
                likersText.setText(likersText(story));
            } else {
                likersText.setVisibility(View.GONE);
            }
            // With no creator, the name and avatar are left as they were set by any earlier
            // binding.
            User user = story.getFirstCreator();
            if (user != null) {
                nameView.setText(user.getFullName());
                imageLoader.load(authorAvatar, user.getPhotoUrl(), user.getFirstName());
            }
            // Shown as a relative phrase, for example "3 hours ago".
            timeView.setText(prettyTime.format(story.getTime()));
            // A zero count shows as empty text with an empty content description, so nothing is
            // printed or read aloud; 7 shows "7" and is announced as "7 Comments".
            String comments = countText(story.getCommentsCount());
            commentsCount.setText(comments);
            if(StringUtils.isNotEmpty(comments)) {
                commentsCount.setContentDescription(comments + " Comments");
            } else {
                commentsCount.setContentDescription("");
            }
            String likes = countText(story.getLikesCount());
            likeCount.setText(likes);
            if(StringUtils.isNotEmpty(likes)) {
                likeCount.setContentDescription(likes + " Likes");
            } else {
                likeCount.setContentDescription("");
            }
            // The liked icon is set only for signed-in users, since the local like store is
            // checked only then.
            LoginGuard.runIfLoggedIn(context4, level, new Action() {
                @Override
                public void execute() {
                    // user is signed in
                    boolean liked = likeStore.getItem(story.getIdentity()) != null;
                    if (liked) {
                        showLiked();
                    } else {
                        showUnliked();
                    }
                }
            });
            // The location row appears whenever a location object exists, even if it has only a
            // name; the tap listener separately requires an address or coordinates.
            if (story.getLocation() != null) {
                locationContainer.setVisibility(View.VISIBLE);
                locationTitle.setText(story.getLocation().getName());
            } else {
                locationContainer.setVisibility(View.GONE);
            }
            // Content is rendered as HTML; inline images load asynchronously into placeholders,
            // and list tags become bullets or numbers.
            if (StringUtils.isNotEmpty(story.getContent())) {
                contentView.setVisibility(View.VISIBLE);
                Html.ImageGetter imgGetter = new HtmlImageGetter(contentView, context4);
                contentView.setText(
                        Html.fromHtml(
                                story.getContent(),
                                imgGetter,
                                new ListTagHandler()
                        )
                );
                // The content ends with an ellipsis when the layout limits the number of lines.
                contentView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }

        /**
         * The user is passed as JSON text along with the organisation level.
         */
        private void openUserModal(User user) {
            Intent intent = new Intent(context4, UserModalActivity.class);
            new IntentBuilder(intent)
                    .putParcelable("level", level)
                    .putString("user", user.toString())
                    .apply();
            context4.startActivity(intent);
        }

        /**
         * Turns a count into label text: 0 becomes "" so the label looks blank, and any other
         * value becomes its decimal string.
         */
        private String countText(Integer countValue) {
            return countValue == 0 ? "" : String.valueOf(countValue);
        }

        /**
         * Only the button image changes; the count text is not touched here.
         */
        public void showLiked() {
            likeButton.setImageBitmap(likeFilledIcon);
        }

        public void showUnliked() {
            likeButton.setImageBitmap(likeIcon);
        }

        /**
         * Builds a new API client on each call to read the signed-in user.
         */
        private User getCurrentUser() {
            return new UserApiClient(context4, level).getCurrentUser();
        }

        /**
         * Offers edit and delete options to signed-in admins in the bottom sheet.
         */
        @Override
        public boolean onLongClick(final View view) {
            LoginGuard.runIfLoggedIn(context4, level, new Action() {
                @Override
                public void execute() {
                    // Needs both a bottom sheet and an admin user; otherwise the long press does
                    // nothing visible.
                    if (bottomSheet != null && getCurrentUser().isAdmin()) {
                        MenuSheetView sheet = new MenuSheetView(
                                context4,
                                MenuSheetView.MenuType.LIST,
                                "",
                                new MenuSheetView.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        // The sheet is dismissed first for any menu choice, so the
                                        // edit item just closes the sheet.
                                        if (bottomSheet.isSheetShowing()) {
                                            bottomSheet.dismissSheet();
                                        }
                                        // Delete asks for confirmation before calling the server;
                                        // choosing "no" closes the dialog without any other
                                        // action.
                                        if (menuItem.getItemId() == R.id.delete_post) {
                                            android.support.v7.app.AlertDialog.Builder deleteDialog = new android.support.v7.app.AlertDialog.Builder(context4);
                                            deleteDialog.setMessage(strings.getString("timeline.message.confirm_delete"));
                                            deleteDialog.setPositiveButton(strings.getString("timeline.labels.yes"),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // On success an ItemChangedEvent carrying the
                                                            // story's JSON is posted so the list can drop or
                                                            // refresh it, followed by a confirmation toast.
                                                            new BlogRepository2(
                                                                    context4,
                                                                    featureId,
                                                                    level
                                                            ).removeBlog(
                                                                    item,
                                                                    new ResultCallback<Story>() {
                                                                        @Override
                                                                        public void onResult(boolean success, Story result) {
                                                                            if (success) {
                                                                                de.greenrobot.event.EventBus.getDefault().post(new ItemChangedEvent(item.toString(), "Blog"));
                                                                                Toasts.showAltToast(context4, "Post Deleted");
                                                                            } else {
                                                                                Toasts.showToast(context4, "Deleting Post Failed");
                                                                            }
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    });
                                            deleteDialog.setNegativeButton(strings.getString("timeline.labels.no"),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // noop
                                                        }
                                                    });
                                            deleteDialog.create().show();
                                        }
                                        // Returning true marks every menu click as handled.
                                        return true;
                                    }
                                }
                        );
                        // The menu comes from post_options; its edit and delete items must exist
                        // there or the setTitle calls below fail.
                        sheet.inflateMenu(R.menu.post_options);
                        Menu menu = sheet.getMenu();
                        MenuItem editItem = menu.findItem(R.id.edit_post);
                        MenuItem deleteItem = menu.findItem(R.id.delete_post);
                        editItem.setTitle("Edit");
                        deleteItem.setTitle(strings.getString("timeline.labels.delete"));
                        bottomSheet.showWithSheetView(sheet);
                    }
                }
            });
            // The long press is always consumed, so a normal click does not also fire, even when
            // no sheet is shown.
            return true;
        }
    }
}
