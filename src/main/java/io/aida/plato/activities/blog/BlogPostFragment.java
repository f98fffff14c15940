/*
 * Displays one blog post (a Story) with its cover, HTML body, author, time, location, like and
 * comment counts, and actions to like, comment, share or open details in modal activities.
 * setupViews binds the views and hides actions the blog feature settings turn off, and setupData
 * attaches the click listeners. bindContent looks the post up in the loaded story list and falls
 * back to reload, which fetches it alone; both end in populateBlog. The blog field is shared state
 * that every listener reads. Like results are broadcast as a PostEvent over EventBus, and onEvent
 * re-renders any event carrying this post's identity.
 */
package io.aida.plato.activities.blog;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.LikesModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.Avatarable;
import io.aida.plato.model.ItemReaction;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.Location2;
import io.aida.plato.model.Story;
import io.aida.plato.model.StoryList;
import io.aida.plato.model.User;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.BlogRepository;
import io.aida.plato.repository2.BlogRepository2;
import io.aida.plato.repository2.BlogViewRepository;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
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
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class BlogPostFragment extends ItemFragment {

    /**
     * Resolves the localised UI strings for this level, such as the error toasts and the liker
     * labels.
     */
    protected StringResolver strings5;

    public View container;
    public CoverImageView coverImage;
    public TextView titleView;
    private WebView contentView;
    public TextView nameView;
    public TextView timeView;
    public AvatarView authorAvatar;
    private ImageView likeButton;
    private TextView likeCountView;
    private ImageView commentButton;
    private ImageView shareButton;
    private TextView commentCountView;
    private ImageView locationButton;
    private View locationContainer;
    private TextView locationTitleView;
    /**
     * Local record of the current user's likes, looked up by blog identity to decide whether a tap
     * likes or unlikes.
     */
    private BlogRepository likeStore;
    private Bitmap likeIcon;
    private Bitmap commentIcon;
    private Bitmap shareIcon;
    private Bitmap likeFilledIcon;
    private Bitmap locationIcon;
    private PrettyTime timeFormatter;
    private AvatarLoader avatarLoader;
    /**
     * The post being shown. It is replaced by bindContent, reload and onEvent, and read by every
     * click listener and by populateBlog.
     */
    public Story blog;
    /**
     * Loads the story list for bindContent and fetches the single raw post for reload.
     */
    private BlogRepository2 blogLoader;
    private TextView likersView;
    private View bottomSeparator;
    /**
     * Parsed from the organisation feature config, it decides whether the share, like and comment
     * controls are shown at all.
     */
    private BlogSettings blogSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The relative-time formatter uses the locale configured for this level, so the post time
        // reads in that language.
        timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(getActivity(), level));
        blogLoader = new BlogRepository2(getActivity(), featureId2, level);
        likeStore = new BlogRepository(getActivity(), level, featureId2);
        strings5 = new StringResolver(getActivity(), level);
        avatarLoader = new AvatarLoader();
        // Reads the current organisation's feature matching featureId2 and wraps its config, so
        // the visibility checks below follow the server settings.
        blogSettings = new BlogSettings(new OrganisationService(getActivity(), level).current().getFeatureById(featureId2).getConfig());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView means PostEvents reach this fragment
        // only while its views exist, so populateBlog never touches released views.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this for each posted PostEvent. Events of other types, and events for a
     * different post, are ignored, as are any that arrive before a post is loaded. This fragment's
     * own like handlers also post here, so a successful like re-renders the whole post from the
     * server response.
     */
    public void onEvent(PostEvent event){
        if(event.type.equals("Blog")){
            Story blog = new Story(JsonParser.parse(event.data));
            if(this.blog != null && blog.getIdentity().equals(this.blog.getIdentity())) {
                this.blog = blog;
                populateBlog();
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        // Each icon is tinted once with the palette's text-on-card colour and reused, so swapping
        // between like and like-filled needs no further tinting.
        likeIcon =  ImageUtils.tintedBitmap(getActivity(), R.drawable.like, palette.textOnCardColor());
        commentIcon =  ImageUtils.tintedBitmap(getActivity(), R.drawable.comments, palette.textOnCardColor());
        likeFilledIcon =  ImageUtils.tintedBitmap(getActivity(), R.drawable.like_filled, palette.textOnCardColor());
        locationIcon =  ImageUtils.tintedBitmap(getActivity(), R.drawable.location_black_filled, palette.textOnCardColor());
        shareIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.share, palette.textOnCardColor());

        container = getView().findViewById(R.id.container);
        coverImage = (CoverImageView) getView().findViewById(R.id.image);
        titleView = (TextView) getView().findViewById(R.id.title);
        contentView = (WebView) getView().findViewById(R.id.content);
        nameView = (TextView) getView().findViewById(R.id.name);
        timeView = (TextView) getView().findViewById(R.id.time);
        authorAvatar = (AvatarView) getView().findViewById(R.id.author);
        likeButton = (ImageView) getView().findViewById(R.id.like);
        likeCountView = (TextView) getView().findViewById(R.id.like_count);
        shareButton = (ImageView) getView().findViewById(R.id.share);
        commentButton = (ImageView) getView().findViewById(R.id.comment);
        commentCountView = (TextView) getView().findViewById(R.id.comments_count);
        locationButton = (ImageView) getView().findViewById(R.id.location);
        locationContainer = getView().findViewById(R.id.location_container);
        locationTitleView = (TextView) getView().findViewById(R.id.location_title);
        bottomSeparator = getView().findViewById(R.id.bottom_separator);
        likersView = (TextView) getView().findViewById(R.id.likers_text);

        commentButton.setImageBitmap(commentIcon);
        likeButton.setImageBitmap(likeIcon);
        locationButton.setImageBitmap(locationIcon);
        shareButton.setImageBitmap(shareIcon);

        if (!blogSettings.isShareShown()){
            shareButton.setVisibility(View.GONE);
        }
        if (!blogSettings.isShowLikes()) {
            likeButton.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
            likersView.setVisibility(View.GONE);
        }
        if (!blogSettings.isShowComments()) {
            commentButton.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
        }
        // The separator is hidden only when all three action groups are off, because then nothing
        // remains below it to separate.
        if (!blogSettings.isShowLikes() && !blogSettings.isShowComments() && !blogSettings.isShareShown()){
            bottomSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupData() {
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the cover do nothing when the post has no cover. Otherwise the first
                // image URL of the cover is opened full screen.
                if (blog.hasCover()){
                    Intent i = new Intent(getActivity(), ShowImageModalActivity.class);
                    new IntentBuilder(i).putParcelable("level", level).putString("url", blog.getCover().getImages().get(0)).apply();
                    getActivity().startActivity(i);
                }
            }
        });

        likersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list of people who liked this post. type "Blog" and feature_id tell
                // the modal which kind of item the identity belongs to.
                Intent i = new Intent(getActivity(), LikesModalActivity.class);
                new IntentBuilder(i)
                        .putParcelable("level", level)
                        .putString("identity", blog.getIdentity())
                        .putString("type", "Blog")
                        .putString("feature_id", featureId2)
                        .apply();
                getActivity().startActivity(i);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Subject and text are added only when non-empty. The HTML body is passed
                    // through Html.fromHtml so the receiving app gets styled text instead of raw
                    // tags.
                    if (StringUtils.isNotEmpty(blog.getTitle())) {
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, blog.getTitle());
                    }
                    if (StringUtils.isNotEmpty(blog.getContent())){
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(blog.getContent()));
                    }

                    // Takes the bitmap currently displayed in the cover view, so the image shared
                    // is the one already on screen and nothing is downloaded again.
                    Bitmap bitmap= ((BitmapDrawable)coverImage.getDrawable()).getBitmap();

                    if (blog.hasCover() && bitmap != null){
                        File desFile = File.createTempFile(UUID.randomUUID().toString(), ".png", AppFiles.tempDir(getActivity(), level));
                        AppFiles.saveBitmap(bitmap, desFile);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(desFile));
                    } else {
                        shareIntent.setType("text/plain");
                    }

                    getActivity().startActivity(shareIntent);
                } catch (IOException ex){
                    ex.printStackTrace();
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liking needs a logged-in user. When there is none, LoginGuard prompts for login
                // instead of running the action.
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        final Avatarable avatarable = blog;
                        JSONObject data = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                                .put("item_id", avatarable.getIdentity()).build();
                        // Record pairing the current attendee with this post's identity. After a
                        // successful request it is cached on like or stored on unlike.
                        final LikeRecord like = new LikeRecord(data);

                        // No local like record means this tap is a like. The filled icon is shown
                        // before the request is sent, and the button is dimmed to half alpha while
                        // it is pending.
                        if (likeStore.getItem(avatarable.getIdentity()) == null) {
                            showLikedIcon();
                            likeButton.setAlpha(0.5f);
                            likeStore.submitUserUpdate(avatarable, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String data) {
                                    // The response can arrive after the fragment has been
                                    // detached. Skipping the work then avoids touching views and
                                    // an activity that are gone.
                                    if (isAttached()) {
                                        likeButton.setAlpha(1f);
                                        if (success && isAttached()) {
                                            likeStore.cacheItem(like, true);
                                            showLikedIcon();
                                            // Counts are taken from the post returned by the
                                            // server, not adjusted locally, so they include other
                                            // users' likes and comments made in the meantime.
                                            Story blog = new Story(JsonParser.parse(data));
                                            likeCountView.setText(formatCount(blog.getLikesCount()));
                                            commentCountView.setText(formatCount(blog.getCommentsCount()));
                                            // Broadcasts the updated post so other screens showing
                                            // it, and this fragment's own onEvent, can refresh.
                                            EventBus.getDefault().post(new PostEvent(data, "Blog"));
                                        } else {
                                            Toasts.showToast(getActivity(), strings5.getString("connection.message.error"));
                                            // Undoes the optimistic filled icon shown before the
                                            // request, because the like did not go through.
                                            likeButton.setImageBitmap(likeIcon);
                                        }
                                    }
                                }
                            });
                        } else {
                            // A local like record exists, so this tap unlikes. The icon stays
                            // filled until the server confirms, unlike the optimistic like path
                            // above.
                            likeButton.setAlpha(0.5f);
                            likeStore.submitUserChange(avatarable, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String data) {
                                    if (isAttached()) {
                                        likeButton.setAlpha(1f);
                                        if (success && isAttached()) {
                                            likeStore.storeItem(like);
                                            showUnlikedIcon();
                                            Story story = new Story(JsonParser.parse(data));
                                            likeCountView.setText(formatCount(story.getLikesCount()));
                                            commentCountView.setText(formatCount(story.getCommentsCount()));
                                            EventBus.getDefault().post(new PostEvent(data, "Blog"));
                                        } else {
                                            Toasts.showToast(getActivity(), strings5.getString("connection.message.error"));
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comments modal receives the whole post serialised with toString, plus its
                // identity and type, so it can show the post alongside its comments.
                Intent i = new Intent(getActivity(), CommentsModalActivity.class);
                new IntentBuilder(i).putParcelable("level", level)
                        .putString("data", blog.toString())
                        .putString("identity", blog.getIdentity())
                        .putString("feature_id", featureId2)
                        .putString("type", "Blog")
                        .apply();
                getActivity().startActivity(i);
            }
        });

        authorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts without a creator ignore avatar taps. Otherwise the first creator's
                // profile opens.
                User author = blog.getFirstCreator();
                if (author != null) openAuthor(author);
            }
        });

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Location2 location = blog.getLocation();
                // The location modal opens only when there is something to show, either
                // coordinates or a name.
                if (location != null && (location.hasCoordinates() || location.hasName())){
                    Intent i = new Intent(getActivity(), LocationModalActivity.class);
                    new IntentBuilder(i).putParcelable("level", level).putString("location", location.toString()).apply();
                    getActivity().startActivity(i);
                }
            }
        });
    }



    @Override
    protected void reload(boolean resetCache) {
        container.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressWheel2.spin();
        blogLoader.fetchRaw(itemId2, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                // On success the parsed post replaces blog and the content is shown. On failure
                // the retry overlay is shown with an error toast. Both branches are skipped if the
                // fragment has been detached.
                if (success && isAttached()){
                    Story story = new Story(JsonParser.parse(data));
                    BlogPostFragment.this.blog = story;
                    populateBlog();
                    loadingOverlay.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                } else {
                    if (isAttached()) {
                        Toasts.showToast(getActivity(), strings5.getString("blog.message.error"));
                        loadingOverlay.setVisibility(View.GONE);
                        retryOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fills every view from blog, which must already be set. It is called after loading and after
     * each matching PostEvent, so it resets each view's visibility both ways instead of assuming
     * an earlier state.
     */
    private void populateBlog(){
        if (isAttached()) {
            titleView.setText(blog.getTitle());
            if (blog.hasCover()) {
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setCover(blog.getCover());
            } else {
                coverImage.setVisibility(View.GONE);
            }

            // The liker line is shown only when likes are enabled and describeLikers yields text.
            // A post with no top likers gives "" and hides it.
            if (blogSettings.isShowLikes() && StringUtils.isNotEmpty(describeLikers(blog))){
                likersView.setVisibility(View.VISIBLE);
                likersView.setText(describeLikers(blog));
            } else {
                likersView.setVisibility(View.GONE);
            }

            User author = blog.getFirstCreator();
            if (author != null) {
                // The avatar loader receives the first name as well as the photo URL, and the name
                // is set only when a creator exists. A post without a creator keeps whatever these
                // views showed before.
                avatarLoader.load(authorAvatar, author.getPhotoUrl(), author.getFirstName());
                nameView.setText(author.getFullName());
            }
            timeView.setText(timeFormatter.format(blog.getTime()));

            //Content
            String defaultFont = "Roboto-Light.ttf";
            // The body is wrapped in a small HTML page whose CSS sets the theme text colour, a
            // light Roboto font and images capped at full width. Without the cap, wide images
            // would overflow the WebView horizontally.
            String content = "<html><head>" +
                    "<style>" +
                    "body{color: " + palette.getTheme().getTextBackgroundColor() + "}" +
                    "@font-face{" +
                    "font-family: RobotoLight;" +
                    "src: url('" + defaultFont + "')" +
                    "}" +
                    "body{font-family: RobotoLight;}" +
                    "figure{margin:0;display:block}" +
                    "figure img{max-width:100%;margin-top:1em;vertical-align:top}" +
                    "img{max-width:100%;margin-top:1em;vertical-align:top}" +
                    "figure:first-child img{margin-top:0}" +
                    "</style></head><body>" + blog.getContent() + "</body></html>";
            // With the assets folder as base URL, the relative font URL in the @font-face rule
            // resolves to the Roboto-Light.ttf bundled in the app assets.
            contentView.loadDataWithBaseURL("file:///android_asset/", content , "text/html", "UTF-8", null);

            //Comments
            String commentCount = formatCount(blog.getCommentsCount());
            commentCountView.setText(commentCount);
            if (StringUtils.isNotEmpty(commentCount)) {
                // The accessibility label spells out the count, for example 3 becomes "3
                // Comments". A count of 0 gives empty text and an empty label.
                commentCountView.setContentDescription(commentCount + " Comments");
            } else {
                commentCountView.setContentDescription("");
            }

            //Likes
            String likeCount = formatCount(blog.getLikesCount());
            likeCountView.setText(likeCount);
            if (StringUtils.isNotEmpty(likeCount)) {
                likeCountView.setContentDescription(likeCount + " Likes");
            } else {
                likeCountView.setContentDescription("");
            }
            // The like icon is set only for a logged-in user, based on whether likeStore holds a
            // record for this post. Logged-out users keep the plain icon from setupViews.
            LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
                @Override
                public void execute() {
                    if (likeStore.getItem(blog.getIdentity()) != null) {
                        showLikedIcon();
                    } else {
                        showUnlikedIcon();
                    }
                }
            });

            // The location row shows whenever a location object exists, even one without a name.
            // The tap handler applies its own stricter check.
            if (blog.getLocation() != null){
                locationContainer.setVisibility(View.VISIBLE);
                locationTitleView.setText(blog.getLocation().getName());
            } else{
                locationContainer.setVisibility(View.GONE);
            }
        }
    }


    private void openAuthor(User author){
        final Intent i = new Intent(getActivity(), UserModalActivity.class);
        new IntentBuilder(i).putParcelable("level", level).putString("user", author.toString()).apply();
        getActivity().startActivity(i);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Applies the theme gradient to the whole view and the card and text colours to the listed
        // text views. The WebView is made transparent so the card colour shows behind the post
        // body.
        palette.applyGradient(getView());
        palette.applyCardAndTexts(container, Arrays.asList(titleView, nameView, timeView, likeCountView, commentCountView, locationTitleView, likersView), new ArrayList<TextView>());
        contentView.setBackgroundColor(Color.TRANSPARENT);
        bottomSeparator.setBackgroundColor(palette.getSeparatorColor());
    }

    private void showLikedIcon() {
        likeButton.setImageBitmap(likeFilledIcon);
    }

    private void showUnlikedIcon() {
        likeButton.setImageBitmap(likeIcon);
    }

    /**
     * Hides zero counts by returning "" for 0 and the plain number otherwise, for example 7 gives
     * "7". count is unboxed for the comparison, so it must not be null.
     */
    private String formatCount(Integer count){
        return count == 0 ? "" : String.valueOf(count);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blog;
    }

    @Override
    protected void bindContent() {
        // The callback is tied to this fragment through ActivityBoundCallback. Whether the post is
        // found or not, the post is marked as seen and the progress indicator is hidden
        // afterwards.
        blogLoader.loadAsync(new ActivityBoundCallback<StoryList>(this) {
            @Override
            public void onResult(boolean success, StoryList stories) {
                blog = stories.findById(itemId2);
                // A post missing from the loaded list is fetched on its own through reload, which
                // shows its own loading overlay.
                if (blog == null){
                    reload(true);
                } else {
                    populateBlog();
                }
                markAsSeen();
                hideProgress();
            }
        });
    }

    /**
     * For logged-in users only, records one view of itemId2. If a view record already exists,
     * nothing is saved, so repeat visits are not counted again.
     */
    private void markAsSeen(){
        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {
                BlogViewRepository repo = new BlogViewRepository(getActivity(), featureId2, level);
                ItemReaction view = repo.getItem(itemId2);
                if (view == null){
                    JSONObject data = new JsonBuilder()
                            .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                            .put("item_id", itemId2)
                            .build();
                    view = new ItemReaction(data);
                    repo.saveAndSync(view);
                }
            }
        });
    }

    /**
     * Builds the liker sentence from the top likers and the total count. One liker gives "A" plus
     * the one label. Exactly two likers with two likes gives "A & B" plus the two label.
     * Otherwise, say with likers A, B and 5 likes, more = 5 - 2 = 3, giving "A, B & 3" plus the
     * more label. Only the first two likers are ever named.
     */
    public String describeLikers(Avatarable avatarable){
        if(avatarable.getTopLikers().size() == 0){
            return "";
        }
        if(avatarable.getTopLikers().size() == 1){
            return avatarable.getTopLikers().get(0).getFullName() + " " + strings5.getString("like_likers.labels.one");
        }
        if(avatarable.getTopLikers().size() == 2 && avatarable.getLikesCount() == 2){
            return avatarable.getTopLikers().get(0).getFullName() + " & "+avatarable.getTopLikers().get(1).getFullName() + " " + strings5.getString("like_likers.labels.two");
        }
        int more = avatarable.getLikesCount() - 2;
        return  avatarable.getTopLikers().get(0).getFullName() + ", "+ avatarable.getTopLikers().get(1).getFullName() +  " & "+more+" " + strings5.getString("like_likers.labels.more");
    }

}
