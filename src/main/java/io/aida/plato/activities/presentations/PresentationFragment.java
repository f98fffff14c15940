/*
 * Detail screen for one presentation, showing its cover, slide list, description, like and comment
 * counts, and a card for scheduling a reminder. bindContent looks the presentation up in locally
 * loaded data: learning modules when the feature has type LearningModule, otherwise the
 * presentation list. If the lookup fails, it falls back to reload, which fetches the raw item by
 * itemId and shows a retry overlay on failure. Whenever the presentation field changes,
 * showPresentation renders it again, including when a PostEvent arrives over EventBus; this
 * fragment also posts such events after a like or unlike succeeds. The like state and the schedule
 * text come from local stores and are read only for logged-in users.
 */
package io.aida.plato.activities.presentations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.slideDateTimePicker.DateSelectionListener;
import io.aida.plato.components.slideDateTimePicker.SlideDateTimePicker;
import io.aida.plato.model.Avatarable;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeatureContent;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.NotificationList2;
import io.aida.plato.model.ScheduledFeature;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.LessonsRepository;
import io.aida.plato.repository2.PresentationLikesService;
import io.aida.plato.repository2.PresentationScheduleService;
import io.aida.plato.repository2.PresentationsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class PresentationFragment extends ItemFragment {
    private CoverImageView coverImage;
    private TextView slideCount;
    private RecyclerView slidesList;

    private SlidesAdapter slidesAdapter;
    private LinearLayoutManager layoutManager;
    private FragmentActivity activity;
    private PresentationsService presentationRepository;
    private LessonsRepository lessonsRepository;
    /**
     * This is the presentation on screen. It is null until bindContent or reload sets it, and
     * onEvent replaces it when a matching update arrives. The click handlers in setupData
     * dereference it, so they rely on it having been set.
     */
    public Notification3 presentation;
    private RelativeLayout startContainer;
    private TextView startLabel;
    private LinearLayout bottomBar;
    private TextView commentsCount;
    private TextView likeCount;
    private ImageView commentIcon;
    private ImageView likeIcon;
    private ThemeStyler theme;
    /**
     * These three bitmaps are tinted once in onCreate with the theme's primary color, so they
     * exist before setupViews assigns them. showLiked and showNotLiked switch likeIcon between
     * likeFilledBitmap and likeBitmap.
     */
    private Bitmap commentBitmap;
    private Bitmap likeBitmap;
    private Bitmap likeFilledBitmap;
    /**
     * This is the local store of the user's likes, keyed by item identity: a non-null getItem
     * result means the item is liked. It also sends the like and unlike requests.
     */
    private PresentationLikesService loader;
    private View bottomBarBorder;
    /**
     * Holds the user's scheduled reminders, keyed by presentation identity; refreshSchedule reads
     * from it and the date picker saves to it.
     */
    private PresentationScheduleService scheduleRepository;
    private View scheduleCard;
    private TextView scheduleText;
    private ImageView scheduleIcon;
    private View scheduleSeparator;
    private TextView description;
    public View container;
    protected StringResolver labels;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentationRepository = new PresentationsService(getActivity(), featureId, level);
        lessonsRepository = new LessonsRepository(getActivity(), featureId, level);
        layoutManager = new LinearLayoutManager(getActivity());
        activity = getActivity();
        theme = new ThemeStyler(activity, level);
        likeBitmap = ImageUtils.tintedBitmap(activity, R.drawable.like, theme.primaryColor());
        commentBitmap = ImageUtils.tintedBitmap(activity, R.drawable.comments, theme.primaryColor());
        likeFilledBitmap = ImageUtils.tintedBitmap(activity, R.drawable.like_filled, theme.primaryColor());
        loader = new PresentationLikesService(activity, level, featureId);
        scheduleRepository = new PresentationScheduleService(activity, featureId, level);
        labels = new StringResolver(getActivity(),level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with unregistration in onDestroyView, so events are handled
        // only while the view exists. The two calls must stay symmetric.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Only Presentation events whose parsed identity matches the shown presentation replace it and
     * trigger a re-render. Events that arrive before anything is loaded are ignored.
     */
    public void onEvent(PostEvent event) {
        if (event.type.equals("Presentation")) {
            Notification3 updated = new Notification3(JsonParser.parse(event.data));
            if (presentation != null && updated.getIdentity().equals(presentation.getIdentity())) {
                presentation = updated;
                showPresentation();
            }
        }
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        // These views are looked up on each call. showPresentation and refresh use them, so
        // setupViews must run before either.
        container = getView().findViewById(R.id.container);
        coverImage = (CoverImageView) getView().findViewById(R.id.cover_image);
        slideCount = (TextView) getView().findViewById(R.id.slide_count);
        startLabel = (TextView) getView().findViewById(R.id.start_label);
        startContainer = (RelativeLayout) getView().findViewById(R.id.start_container);
        bottomBar = (LinearLayout) getView().findViewById(R.id.bottom_bar);
        bottomBarBorder = getView().findViewById(R.id.bottom_bar_border);
        slidesList = (RecyclerView) getView().findViewById(R.id.list);
        likeIcon = (ImageView) getView().findViewById(R.id.like);
        likeCount = (TextView) getView().findViewById(R.id.like_count);
        description = (TextView) getView().findViewById(R.id.description);
        commentIcon = (ImageView) getView().findViewById(R.id.comment);
        commentsCount = (TextView) getView().findViewById(R.id.comments_count);
        commentIcon.setImageBitmap(commentBitmap);
        scheduleCard = getView().findViewById(R.id.schedule_presentation_card);
        scheduleText = (TextView) getView().findViewById(R.id.schedule_presentation);
        scheduleIcon = (ImageView) getView().findViewById(R.id.schedule_presentation_icon);
        scheduleSeparator = getView().findViewById(R.id.card_separator_schedule_presentation);
        likeIcon.setImageBitmap(likeBitmap);
    }

    @Override
    public void setupData() {
        startContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slideshow opens only when there is at least one slide. The presentation
                // travels to SlidesModalActivity as its toString text, and no slide_position extra
                // is added.
                if (presentation.getSlideshow() != null && presentation.getSlideshow().getSlideCount() > 0) {
                    Intent intent = new Intent(getActivity(), SlidesModalActivity.class);
                    new IntentBuilder(intent).putParcelable("level", level).putString("feature_id", featureId)
                            .putString("presentation", presentation.toString()).apply();
                    getActivity().startActivity(intent);
                }
            }
        });
        commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommentsModalActivity.class);
                // The comments screen gets the serialized presentation, its identity, the feature
                // id and the fixed type "Presentation".
                new IntentBuilder(intent).putParcelable("level", level).putString("data", presentation.toString()).putString("identity", presentation.getIdentity()).putString("feature_id", featureId).putString("type", "Presentation").apply();
                activity.startActivity(intent);
            }
        });
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like toggle runs only for a logged-in user; otherwise the user is prompted
                // to log in.
                LoginGuard.runOrPromptLogin(activity, level, new Action() {
                    @Override
                    public void execute() {
                        final Avatarable item = presentation;

                        // The record pairs the attendee identity with the item identity. Depending
                        // on the branch and the outcome, it is saved or passed to storeItem.
                        JSONObject data = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(activity, level))
                                .put("item_id", item.getIdentity())
                                .build();
                        final LikeRecord likeRecord = new LikeRecord(data);

                        // No stored record means the item is not yet liked. The icon flips to
                        // liked at once and is dimmed to alpha 0.5 while the request runs. On
                        // failure it reverts to not-liked.
                        if (loader.getItem(item.getIdentity()) == null) {
                            showLiked();
                            likeIcon.setAlpha(0.5f);
                            loader.submitUserUpdate(item, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String result) {
                                    likeIcon.setAlpha(1f);
                                    if (success) {
                                        // After a successful like, the record is saved so that
                                        // later getItem calls report the item as liked. The server
                                        // result is then broadcast as a PostEvent, so onEvent
                                        // re-renders with fresh counts.
                                        loader.saveAndSync(likeRecord);
                                        showLiked();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(result, "Presentation"));
                                    } else {
                                        Toasts.showToast(activity, labels.getString("connection.message.error"));
                                        showNotLiked();
                                    }
                                }
                            });
                        } else {
                            // In the unlike branch the icon is only dimmed. It switches to
                            // not-liked only after success, so a failed request shows a toast and
                            // leaves it showing liked.
                            likeIcon.setAlpha(0.5f);
                            loader.submitUserChange(item, new ResultCallback<String>() {
                                @Override
                                public void onResult(boolean success, String result) {
                                    likeIcon.setAlpha(1f);
                                    if (success) {
                                        loader.storeItem(likeRecord);
                                        showNotLiked();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(result, "Presentation"));
                                    } else {
                                        Toasts.showToast(activity, labels.getString("connection.message.error"));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        scheduleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        SlideDateTimePicker picker = new SlideDateTimePicker.SlideDateTimePickerBuilder(getChildFragmentManager())
                                .setListener(new DateSelectionListener() {
                                    @Override
                                    public void onDateSelected(Date date) {
                                        // scheduled_date is stored in whole seconds: a picked time
                                        // of 90,500 ms becomes 90.
                                        JSONObject data = new JsonBuilder()
                                                .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                                                .put("feature_id", featureId)
                                                .put("item_id", presentation.getIdentity())
                                                .put("scheduled_date", date.getTime() / 1000)
                                                .build();
                                        ScheduledFeature scheduledFeature = new ScheduledFeature(data);
                                        // The schedule is saved locally, then refreshSchedule
                                        // reads it back so the card shows the new date right away.
                                        scheduleRepository.save(scheduledFeature);
                                        refreshSchedule();
                                    }
                                })
                                .setInitialDate(new Date())
                                .build();
                        picker.show();
                    }
                });

            }
        });
    }

    @Override
    protected void onContentReady() {
        // Visibility switches come from the current feature's config. PresentationSettings applies
        // its defaults when keys or the whole config are missing.
        Feature feature = level.createStore(activity).current().getFeatures().findById(featureId);
        PresentationSettings settings = new PresentationSettings(feature.getConfig());
        // The schedule card is only ever hidden here; when scheduling is enabled, it keeps its
        // layout visibility.
        if (!settings.isScheduleShown()) {
            scheduleCard.setVisibility(View.GONE);
        }
        int commentVisibility = settings.isCommentsShown()? View.VISIBLE: View.GONE;
        commentsCount.setVisibility(commentVisibility);
        commentIcon.setVisibility(commentVisibility);
        int likeVisibility = settings.isLikesShown()?View.VISIBLE:View.GONE;
        likeCount.setVisibility(likeVisibility);
        likeIcon.setVisibility(likeVisibility);
    }

    @Override
    protected void reload(boolean networkRequired) {
        // The container is hidden while the single item is fetched from the network by itemId.
        container.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressWheel2.spin();
        presentationRepository.fetchRaw(itemId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                // A success that arrives while detached falls into the else branch. There the
                // second isAttached check makes it do nothing.
                if (success  && isAttached()) {
                    presentation = new Notification3(JsonParser.parse(result));
                    showPresentation();
                    loadingOverlay.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                } else {
                    if (isAttached()) {
                        Toasts.showToast(getActivity(), labels.getString("presentation.message.error"));
                        loadingOverlay.setVisibility(View.GONE);
                        retryOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * Does nothing while detached. Each call rebuilds the slides adapter from the current
     * presentation, so it can be repeated after any update.
     */
    private void showPresentation() {
        if (isAttached()) {
            FeatureContent slideshow = presentation.getSlideshow();
            if (slideshow.hasCover()) {
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setCover(slideshow.getCover());
            } else {
                coverImage.setVisibility(View.GONE);
            }
            // For example, 12 slides with a label of "slides" gives "12 SLIDES".
            slideCount.setText(slideshow.getSlideCount() + " " + labels.getString("presentation.labels.slides").toUpperCase());
            slidesAdapter = new SlidesAdapter(getActivity(), level, featureId, presentation, slideshow);
            slidesList.setVisibility(View.VISIBLE);
            slidesList.setLayoutManager(layoutManager);
            slidesList.setHasFixedSize(true);
            slidesList.setAdapter(newAdapter(slidesAdapter));

            commentsCount.setText(formatCount(presentation.getCommentsCount()));
            likeCount.setText(formatCount(presentation.getLikesCount()));

            // The like icon is set only for logged-in users. Otherwise it keeps likeBitmap from
            // setupViews.
            LoginGuard.runIfLoggedIn(activity, level, new Action() {
                @Override
                public void execute() {
                    LikeRecord record = loader.getItem(presentation.getIdentity());
                    if (record != null) {
                        showLiked();
                    } else {
                        showNotLiked();
                    }
                }
            });
            if (StringUtils.isNotBlank(slideshow.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(slideshow.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }
            // Called last so that the schedule text reflects the stored reminder for this
            // presentation.
            refreshSchedule();
        }
    }

    /**
     * The card text is overwritten only when a stored schedule exists. Otherwise it keeps the
     * add-to-calendar label set in refresh.
     */
    private void refreshSchedule() {
        LoginGuard.runIfLoggedIn(activity, level, new Action() {
            @Override
            public void execute() {
                ScheduledFeature scheduledFeature = (ScheduledFeature)
                        scheduleRepository.getItem(presentation.getIdentity());
                if (scheduledFeature != null) {
                    scheduleText.setText(
                            labels.getString("presentation.labels.scheduled") + " " +
                                    DateUtils.formatDayMonthTime(scheduledFeature.getScheduledDate()));
                }
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();

        // refresh also resets scheduleText to the add-to-calendar label; refreshSchedule writes
        // the scheduled date over it when one exists.
        theme.applyGradient(getView());
        theme.applyCardAndTexts(container,
                Arrays.asList(new TextView[]{slideCount, description}),
                new ArrayList());
        theme.applyCardAndTexts(scheduleCard,
                Arrays.asList(new TextView[]{scheduleText}),
                new ArrayList());
        scheduleIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.clock, theme.primaryColor()));
        scheduleSeparator.setBackgroundColor(theme.textOnCardColor());
        scheduleText.setTextColor(theme.primaryColor());
        scheduleText.setText(labels.getString("presentation.labels.add_to_calendar"));
        slideCount.setAlpha(0.8f);
        startLabel.setText(labels.getString("presentation.labels.start"));
        theme.applyBackgroundAndTexts(bottomBar, Arrays.asList(new TextView[]{startLabel, likeCount, commentsCount}));
        bottomBarBorder.setBackgroundColor(theme.textOnBgColor());

    }

    @Override
    protected void bindContent() {
        Feature feature = level.createStore(getActivity()).current().getFeatures().findById(featureId);
        // Learning-module features read the presentation from the lessons data, and all other
        // features read it from the presentation list. Both branches fall back to a network reload
        // when itemId is not found.
        if (feature.isType("LearningModule")) {
            lessonsRepository.loadAsync(new ActivityBoundCallback<LearningModuleList>(this) {

                @Override
                protected void onResult(boolean success, LearningModuleList result) {
                    presentation = result.findModule(itemId);
                    if (presentation == null) {
                        reload(true);
                    } else {
                        showPresentation();
                    }
                    // hideProgress runs in both branches, even when reload has just shown its own
                    // loading overlay.
                    hideProgress();
                }
            });
        } else {
            presentationRepository.loadAsync(new ActivityBoundCallback<NotificationList2>(this) {

                @Override
                public void onResult(boolean result, NotificationList2 item) {
                    presentation = item.findNotificationByIdentity(itemId);
                    if (presentation == null) {
                        reload(true);
                    } else {
                        showPresentation();
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Zero shows as blank and any other count as its digits: 0 gives "" and 7 gives "7". A null
     * Integer would throw when it is unboxed for the comparison.
     */
    private String formatCount(Integer count){
        return count == 0? "": String.valueOf(count);
    }


    public void showLiked() {
        likeIcon.setImageBitmap(likeFilledBitmap);
    }

    public void showNotLiked() {
        likeIcon.setImageBitmap(likeBitmap);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.presentation;
    }
}
