/*
 * Shows one slide of a presentation at a time inside SlidesModalActivity, stepping through the
 * slideshow with next and previous buttons and recording when the user finishes. onCreate reads
 * the feature id, the presentation JSON and the starting index from the fragment arguments.
 * bindContent then calls showSlide, which updates the progress bar and buttons and hands the slide
 * to bindSlide, which shows either a Picasso image or an embedded YouTube player. The mutable
 * position field is shared by the button listeners, advance and the video-end callback. Reaching
 * the last slide records a finish through markViewed, and advancing past it shows the
 * presentation's local notification or closes the activity.
 */
package io.aida.plato.activities.presentations;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.model.ItemSubscription;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.model.Slide;
import io.aida.plato.repository2.PresentationFinishService;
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

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public class PresentationSlideFragment extends StarterFragment {
    /**
     * Supplies localized texts, such as the toast for a video slide without an id; built in
     * onCreate from the inherited level.
     */
    protected StringResolver localizer;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView expandButton;
    private ScrollView textContainer;
    private MaterialProgressBar progressBar;
    private RelativeLayout frameLayout;
    private TextView titleView;
    private TextView subtextView;
    private LinearLayout bottomBar;
    private View bottomBarBorder;
    private ImageView contentImage;
    private FrameLayout youtubeLayout;
    private TextView descriptionView;
    private LinearLayout container;

    /**
     * Player from the latest successful YouTube initialization; null until a video slide
     * initializes, and released by showSlide before the next slide is bound.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Zero-based index of the slide being shown; changed only by the previous button and advance,
     * and checked by showSlide to detect the last slide.
     */
    private int position;
    /**
     * Toggled by the expand button; also decides whether a tap on the frame hides the bottom bar
     * again after a delay.
     */
    private boolean fullscreen = false;
    private String featureId;
    private Notification3 presentation;
    /**
     * Index given in the arguments; bindContent always shows this index, not the current position.
     */
    private int initialPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // These keys match the extras SlidesAdapter puts on the intent that opens
        // SlidesModalActivity; slide_position falls back to 0 when absent.
        this.featureId = bundle.getString("feature_id");
        // The presentation arrives as JSON text and is parsed back into a Notification3.
        this.presentation = new Notification3(JsonParser.parse(bundle.getString("presentation")));
        this.position = this.initialPosition = bundle.getInt("slide_position", 0);
        this.localizer = new StringResolver(getActivity(), level);
    }

    @Override
    public void setupViews() {
        nextButton = (ImageView) getView().findViewById(R.id.next);
        previousButton = (ImageView) getView().findViewById(R.id.previous);
        expandButton = (ImageView) getView().findViewById(R.id.expand);
        container = (LinearLayout) getView().findViewById(R.id.container);
        bottomBar = (LinearLayout) getView().findViewById(R.id.bottom_bar);
        bottomBarBorder = (View) getView().findViewById(R.id.bottom_bar_border);
        frameLayout = (RelativeLayout) getView().findViewById(R.id.frame);
        descriptionView = (TextView) getView().findViewById(R.id.description);
        titleView = (TextView) getView().findViewById(com.facebook.R.id.title);
        subtextView = (TextView) getView().findViewById(R.id.subtext);
        contentImage = (ImageView) getView().findViewById(R.id.content_image);
        youtubeLayout = (FrameLayout) getView().findViewById(R.id.youtube_layout);
        textContainer = (ScrollView) getView().findViewById(R.id.text_container);
        progressBar = (MaterialProgressBar) getView().findViewById(R.id.progress);
        // Starts in image mode; bindSlide switches to the YouTube container only after a player
        // initializes.
        contentImage.setVisibility(View.VISIBLE);
        youtubeLayout.setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        // The cast throws ClassCastException under any other host activity; the expand button
        // needs its resumeFragment and pauseFragment.
        final SlidesModalActivity activity = (SlidesModalActivity) getActivity();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advance();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first slide instead of going negative; at index 0 the button is
                // only dimmed, not disabled.
                if (position != 0) {
                    position--;
                    showSlide(position);
                }
            }
        });

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering fullscreen forces landscape and hides the progress bar, the text and
                // the bottom bar, leaving only the frame; the else branch undoes each step and
                // restores portrait. The icon swaps between collapse and expand to show what the
                // next tap will do.
                if (!fullscreen) {
                    activity.resumeFragment();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    progressBar.setVisibility(View.GONE);
                    textContainer.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    expandButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.collapse, palette.secondaryColor()));
                    fullscreen = true;
                } else {
                    activity.pauseFragment();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    progressBar.setVisibility(View.VISIBLE);
                    textContainer.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    expandButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.expand, palette.secondaryColor()));
                    fullscreen = false;
                }

            }
        });


        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tap on the frame reveals the bottom bar; in fullscreen it is hidden again
                // 3000 ms later, while in portrait it simply stays visible.
                bottomBar.setVisibility(View.VISIBLE);
                if (fullscreen) {
                    bottomBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomBar.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
        });
    }

    /**
     * Moves forward one slide, or ends the presentation on the last one. With 4 slides, position 3
     * equals size - 1, so the presentation's local notification is shown with the presentation
     * identity, or the activity finishes if there is none; position 2 instead becomes 3 and
     * showSlide runs. The activity stays open when a notification is shown. Called by the next
     * button and when a video ends.
     */
    private void advance() {
        int size = this.presentation.getSlideshow().getSlideCount();
        boolean finished = position == (size - 1);
        if (finished) {
            PlatoNotification pn = this.presentation.getLocalNotification();
            if (pn != null) {
                PlatoNotification.showNotification(getActivity(), level, pn.getTitle(),
                        pn.getBodyText(),
                        pn.getImageUrl(),
                        pn.getLinkUrl(),
                        pn.getActionText(),
                                this.presentation.getIdentity());
            } else {
                getActivity().finish();
            }
        } else {
            position++;
            showSlide(position);
        }
    }

    /**
     * Renders the slide at the given index: progress, release of the old player, button states,
     * binding, and the finish record on the last slide.
     */
    private void showSlide(int position) {
        int progress;
        int size;
        // The division is integer division, so slide 1 of 3 gives 100 / 3 = 33 and the last slide
        // always gives 100. A slideshow with no slides would throw ArithmeticException here.
        progress = (int) Math.ceil((position + 1) * 100 / this.presentation.getSlideshow().getSlideCount());
        progressBar.setProgress(progress);
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }
        size = this.presentation.getSlideshow().getSlideCount();
        nextButton.setAlpha(1f);
        previousButton.setAlpha(1f);
        // Previous is dimmed at index 0; on the last slide next switches to the finish flag icon,
        // and refresh puts back the forward arrow.
        if (position == 0) {
            previousButton.setAlpha(0.5f);
        }
        if (position == size - 1) {
            nextButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.finish_flag_filled, palette.secondaryColor()));
        }
        this.bindSlide(this.presentation.getSlideshow().getSlideList().get(position));
        // Reaching the last slide by any route records the finish through markViewed.
        if (this.position == size - 1) {
            markViewed();
        }
    }

    /**
     * Records, only through LoginGuard.runIfLoggedIn, that the user finished this presentation. It
     * looks up an ItemSubscription for the presentation identity and saves a new one only when
     * none exists, with user_id from the attendee identity and item_id from the presentation.
     * Revisiting the last slide therefore adds no duplicate.
     */
    private void markViewed() {
        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {
                PresentationFinishService presentationFinishService = new PresentationFinishService(getActivity(), featureId, level);
                ItemSubscription itemSubscription=presentationFinishService.getItem(presentation.getIdentity());
                if (itemSubscription==null) {
                    JSONObject jsonObject = new JsonBuilder()
                            .put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level))
                            .put("item_id", presentation.getIdentity())
                            .build();
                    presentationFinishService.saveAndSync(new ItemSubscription(jsonObject));
                }
            }
        });
    }

    /**
     * Fills the title and description, and shows the subtext only when it is non-empty. It then
     * renders media by type: image slides load their URL into contentImage through Picasso, and
     * video slides embed a new YouTube fragment. A slide of neither type leaves the media views as
     * they were.
     */
    private void bindSlide(final Slide slide) {
        descriptionView.setText(slide.getDescription());
        if (StringUtils.isNotEmpty(slide.getSubtext())) {
            subtextView.setVisibility(View.VISIBLE);
            subtextView.setText(slide.getSubtext());
        } else {
            subtextView.setVisibility(View.GONE);
        }
        titleView.setText(slide.getTitle());
        if (slide.isImage()) {
            contentImage.setVisibility(View.VISIBLE);
            youtubeLayout.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(slide.getImageUrl())) {
                Picasso.get().load(slide.getImageUrl()).into(new PicassoImageTarget(getActivity(), this.contentImage, false));
            }
        } else if (slide.isVideo()) {
            final String videoId = slide.getVideoId();
            if (StringUtils.isNotEmpty(videoId)) {
                YouTubePlayerSupportFragment youTubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance();
                // Each video slide replaces the child fragment in youtube_layout with a fresh
                // player fragment; the placeholder image stays visible until initialization
                // succeeds.
                getChildFragmentManager().beginTransaction().replace(R.id.youtube_layout, youTubePlayerSupportFragment).commit();
                contentImage.setImageResource(R.drawable.image_loading_placeholder);
                youTubePlayerSupportFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                        // Stored so the next showSlide can release it. Cue and play run only when
                        // wasRestored is false, so a restored player keeps its own state.
                        PresentationSlideFragment.this.youTubePlayer = youTubePlayer;
                        contentImage.setVisibility(View.GONE);
                        youtubeLayout.setVisibility(View.VISIBLE);
                        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                        if (!wasRestored) {
                            youTubePlayer.cueVideo(videoId);
                            youTubePlayer.play();
                        }
                        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {
                            }

                            @Override
                            public void onAdStarted() {
                            }

                            @Override
                            public void onVideoStarted() {
                            }

                            private boolean finished;


                            @Override
                            public void onLoaded(String s) {
                            }


                            // When the video ends the slideshow moves on through advance, and on
                            // the last slide this ends the presentation just as the next button
                            // does.
                            @Override
                            public void onVideoEnded() {
                                if (!finished) {
                                    advance();
                                }
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason) {
                            }
                        });
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult err) {
                        // On failure the result's text is shown as a toast and the placeholder
                        // image stays in place.
                        String errorMessage = err.toString();
                        Toasts.showToast(getActivity(), errorMessage);
                    }
                });
            } else {
                // A video slide without an id only shows the localized presentation.message.error
                // toast.
                Toasts.showToast(getActivity(), localizer.getString("presentation.message.error"));
            }

        }
    }

    /**
     * Applies the palette to the background, the card texts, the bottom bar and its border, the
     * button icons and the progress drawable. Next and expand go back to their default icons here.
     */
    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applyCardAndTexts(container, Arrays.asList(new TextView[]{descriptionView, titleView, subtextView}), new ArrayList<TextView>());
        palette.applyBackgroundAndTexts(bottomBar, new ArrayList<TextView>());
        bottomBarBorder.setBackgroundColor(palette.textOnBgColor());
        nextButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.forward, palette.secondaryColor()));
        previousButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.back_ios, palette.secondaryColor()));
        expandButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.expand, palette.secondaryColor()));
        progressBar.getProgressDrawable().setColorFilter(palette.primaryColor(), PorterDuff.Mode.SRC_IN);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.slides;
    }

    @Override
    protected void bindContent() {
        // Shows the starting slide from the arguments, then hides the loading indicator through
        // the inherited hideProgress.
        showCurrentSlide();
        hideProgress();
    }

    private void showCurrentSlide() {
        showSlide(this.initialPosition);
    }

    @Override
    public void onProgressHidden() {
    }

}
