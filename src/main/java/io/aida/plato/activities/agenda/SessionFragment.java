/*
 * Shows one agenda session on a scrolling screen: its title, time range, location, track image and
 * colour, description, speakers, and cards for notes, Q&A and a presentation document. onCreate
 * builds the repositories and reads the feature's AgendaSettings. setupViews binds the widgets,
 * setupData attaches the click, scroll and rating listeners, and refresh applies the palette
 * colours and localized labels. bindContent looks the session up in locally loaded SessionData
 * and, if it is not there, calls reload, which fetches the raw session JSON; both paths end in
 * populateViews. RSVP changes, reminders and ratings are saved through their own repositories, and
 * the RSVP controls and rating bar check login through LoginGuard first.
 */
package io.aida.plato.activities.agenda;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.connects.UserCardAdapter;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.app.R;
import io.aida.plato.components.observablescroll.ObservableScrollView;
import io.aida.plato.components.observablescroll.ScrollDirection;
import io.aida.plato.components.observablescroll.ScrollListener;
import io.aida.plato.components.notifications.ReminderScheduler;
import io.aida.plato.model.App;
import io.aida.plato.model.Category3;
import io.aida.plato.model.Document;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Location2;
import io.aida.plato.model.Rsvp2;
import io.aida.plato.model.Session2;
import io.aida.plato.model.SessionData;
import io.aida.plato.model.SessionRating;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SessionRatingRepository;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.SessionRsvpRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SerializationUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

/**
 * Item fragment for a single session, found by itemId2; the session field stays null until
 * bindContent or reload resolves it, so widgets that read it must not be used before then.
 */
public class SessionFragment extends ItemFragment {

    /**
     * Gives the session both from the cached SessionData (loadAsync) and as raw JSON by id
     * (fetchRaw).
     */
    private SessionRepository sessionLoader;
    /**
     * Holds this user's per-session RSVP records, keyed by the session identity.
     */
    private SessionRsvpRepository rsvpStore;
    /**
     * Schedules and cancels the pre-session reminder that is set when the user RSVPs.
     */
    private ReminderScheduler reminderScheduler;
    /**
     * Holds this user's rating and feedback per session identity; populateViews reads it back into
     * the rating bar and feedback field.
     */
    private SessionRatingRepository ratingStore;
    private Session2 session;
    private UserCardAdapter speakerAdapter;
    private App appConfig;
    /**
     * Feature settings that updateVisibility reads to hide the rating, Q&A, notes and RSVP parts.
     */
    private AgendaSettings visibilityRules;

    private ObservableScrollView scrollView;
    private View cardContainer;
    private View card;
    private TextView timeText;
    private TextView locationText;
    private TextView titleText;
    private ImageView imageView;
    private Button rsvpButton;
    private TextView rsvpBadge;
    private View notesCard;
    private TextView notesText;
    private ImageView notesIcon;
    private View speakersCard;
    private TextView speakersText;
    private RecyclerView speakersList;
    private View qandaCard;
    private TextView qandaText;
    private ImageView qandaIcon;
    private View presentationCard;
    private TextView presentationText;
    private ImageView presentationIcon;
    private View descriptionCard;
    private TextView descriptionText;
    private View topSeparator;
    private View locationContainer;
    private ImageView locationImage;
    /**
     * Tinted location pin built in refresh with the palette's muted colour.
     */
    private Bitmap locationBitmap;
    private View bottomBar;
    private View sessionContents;
    private MaterialRatingBar ratingBar;
    private View ratingContainer;
    private View ratingSubmitContainer;
    private EditText feedbackEdit;
    private Button ratingCancelButton;
    private Button ratingOkButton;
    /**
     * One tinted "more" arrow bitmap that refresh shares across the notes, Q&A and presentation
     * cards.
     */
    private Bitmap moreIcon;
    private ImageView notesMore;
    private ImageView qandaMore;
    private ImageView presentationMore;
    /**
     * Spinner on the presentation card, shown while a document downloads and hidden when the
     * download callback finishes.
     */
    public ProgressBar progressBar;
    private TextView ratingLabel;

    /**
     * All three repositories are scoped to the same featureId2 and level, so RSVPs, ratings and
     * sessions read and write within one feature.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionLoader = new SessionRepository(getActivity(), featureId2, level);
        rsvpStore = new SessionRsvpRepository(getActivity(), featureId2, level);
        reminderScheduler = new ReminderScheduler(getActivity());
        ratingStore = new SessionRatingRepository(getActivity(), featureId2, level);
        // The current App from the level's store gives both the feature config used here and the
        // branding image used as a fallback in populateViews.
        appConfig = level.createStore(getActivity()).current();
        Feature feature = appConfig.getFeatureById(featureId2);
        visibilityRules = new AgendaSettings(feature.getConfig());
    }

    /**
     * Fills every session-dependent widget from the session field and then applies
     * updateVisibility. setupViews must already have bound the views, and session must not be
     * null.
     */
    private void populateViews(){
        titleText.setText(session.getTitle());
        // Uses the default locale; a start of 14:05 and an updated time of 15:30 render as "2:05
        // PM - 3:30 PM".
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
        timeText.setText(formatter.format(session.getStartDate()) + " - " + formatter.format(session.getUpdatedDate()));

        // With no location the whole location row is hidden, which also removes its click target.
        if (session.getLocation() != null){
            locationText.setText(session.getLocation().getName());
        } else {
            locationContainer.setVisibility(View.GONE);
        }

        //sets the session image
        Category3 trackCategory = session.getCategory3();

        // Uses the track category image when it has a non-blank URL; otherwise it uses the app's
        // branding image, so the header image is never left unloaded.
        if (trackCategory != null && StringUtils.isNotBlank(trackCategory.getImageUrl())){
            Picasso.get().load(trackCategory.getImageUrl()).into(imageView);
        } else {

            Picasso.get()
                    .load(appConfig.getBranding().getImageUrl())
                    .into(imageView);
        }

        //sets the session background color
        String title = session.getFirstTrackName();

        // Sessions with no track get the plain card colour; the others get a colour the palette
        // picks from the first track name.
        if (title == null) {
            card.setBackgroundColor(palette.cardColor());
        } else {
            card.setBackgroundColor(palette.getColorForName(title));
        }

        //show/hide rsvp badge
        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {
                // A missing record counts the same as "not attending", so a first visit shows the
                // RSVP button.
                Rsvp2 status = rsvpStore.getItem(session.getIdentity());

                if (status == null || !status.isAttending()) {
                    showRsvpButton();
                } else {
                    showRsvpBadge();
                }
            }
        });

        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {
                // Restores an earlier saved rating and feedback so the rating block reflects what
                // the user already submitted.
                SessionRating sessionRating =  ratingStore.getItem(session.getIdentity());
                if (sessionRating != null){
                    // Setting the rating from code reaches the change listener with fromUser
                    // false, so restoring a saved value does not save it again.
                    ratingBar.setRating(sessionRating.getRating().floatValue());
                    feedbackEdit.setText(sessionRating.getFeedback());
                }
            }
        });

        // Runs after the RSVP block so settings that forbid RSVP can still hide both RSVP
        // controls.
        updateVisibility();

        descriptionText.setText(session.getDescription3());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The speaker list gets a fresh adapter each time populateViews runs, wrapped by
        // newAdapter before it is attached to the RecyclerView.
        speakerAdapter = new UserCardAdapter(getActivity(), session.getSpeakers(), level, null);
        speakersList.setLayoutManager(linearLayoutManager);
        speakersList.setAdapter(newAdapter(speakerAdapter));
    }

    @Override
    public void setupViews() {
        // Only looks up and casts views; no listeners or data are set here, so the fields are
        // non-null for setupData and refresh as long as the layout contains these ids.
        timeText = (TextView) getView().findViewById(com.facebook.R.id.time);
        card = getView().findViewById(io.aida.plato.app.R.id.card);
        cardContainer = getView().findViewById(io.aida.plato.app.R.id.card_container);
        scrollView = (ObservableScrollView) getView().findViewById(io.aida.plato.app.R.id.container);
        locationText = (TextView) getView().findViewById(io.aida.plato.app.R.id.location);
        locationImage = (ImageView) getView().findViewById(io.aida.plato.app.R.id.location_image);
        locationContainer = getView().findViewById(io.aida.plato.app.R.id.location_container);
        titleText = (TextView) getView().findViewById(com.facebook.R.id.title);
        imageView = (ImageView) getView().findViewById(com.facebook.R.id.image);
        rsvpButton = (Button) getView().findViewById(io.aida.plato.app.R.id.rsvp);
        rsvpBadge = (TextView) getView().findViewById(io.aida.plato.app.R.id.rsvp_badge);
        topSeparator = getView().findViewById(io.aida.plato.app.R.id.top_separator);
        notesCard = getView().findViewById(io.aida.plato.app.R.id.notes_card);
        notesIcon = (ImageView) getView().findViewById(io.aida.plato.app.R.id.notes_icon);
        notesText = (TextView) getView().findViewById(io.aida.plato.app.R.id.notes);
        notesMore  = (ImageView) getView().findViewById(io.aida.plato.app.R.id.notes_more);
        speakersCard = getView().findViewById(io.aida.plato.app.R.id.speakers_card);
        speakersText = (TextView) getView().findViewById(io.aida.plato.app.R.id.speakers);
        speakersList = (RecyclerView) getView().findViewById(io.aida.plato.app.R.id.speakers_list);
        qandaCard = getView().findViewById(io.aida.plato.app.R.id.qanda_card);
        qandaIcon = (ImageView) getView().findViewById(io.aida.plato.app.R.id.qanda_icon);
        qandaText = (TextView) getView().findViewById(io.aida.plato.app.R.id.qanda);
        qandaMore = (ImageView) getView().findViewById(io.aida.plato.app.R.id.qanda_more);
        presentationCard = getView().findViewById(io.aida.plato.app.R.id.presentation_card);
        presentationIcon = (ImageView) getView().findViewById(io.aida.plato.app.R.id.presentation_icon);
        presentationText = (TextView) getView().findViewById(io.aida.plato.app.R.id.presentation);
        progressBar = (ProgressBar) getView().findViewById(io.aida.plato.app.R.id.presentation_progress);
        presentationMore = (ImageView) getView().findViewById(io.aida.plato.app.R.id.presentation_more);
        descriptionCard = getView().findViewById(io.aida.plato.app.R.id.description_card);
        descriptionText = (TextView) getView().findViewById(io.aida.plato.app.R.id.description);
        bottomBar = getView().findViewById(io.aida.plato.app.R.id.bottom_bar);
        sessionContents = getView().findViewById(io.aida.plato.app.R.id.session_contents);
        ratingLabel = (TextView) getView().findViewById(io.aida.plato.app.R.id.rating_label);
        ratingBar = (MaterialRatingBar) getView().findViewById(io.aida.plato.app.R.id.rating);
        ratingContainer = getView().findViewById(io.aida.plato.app.R.id.rating_container);
        ratingSubmitContainer = getView().findViewById(io.aida.plato.app.R.id.rating_submit_container);
        feedbackEdit = (EditText) getView().findViewById(io.aida.plato.app.R.id.feedback_edit);
        ratingCancelButton = (Button) getView().findViewById(io.aida.plato.app.R.id.rating_cancel);
        ratingOkButton = (Button) getView().findViewById(io.aida.plato.app.R.id.rating_ok);
    }

    /**
     * Attaches every interactive listener. The handlers read session when they fire, so they
     * depend on bindContent or reload having set it by the time the user taps.
     */
    @Override
    public void setupData() {
        rsvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user is not logged in, runOrPromptLogin takes care of login before the
                // RSVP action runs.
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        // The RSVP record is built as JSON with status "yes" and the session
                        // identity, the same shape that the cancel path saves with "no".
                        JsonBuilder jsonBuilder = new JsonBuilder();
                        JSONObject jsonObject = jsonBuilder.put("status", "yes")
                                .put("session_id", session.getIdentity())
                                .build();
                        Rsvp2 rsvp = new Rsvp2(jsonObject);
                        rsvpStore.save(rsvp);
                        Snackbar.make(getView(), strings.getString(KEY_SESSION_RSVP_UPDATE),
                                Snackbar.LENGTH_LONG).show();

                        // Switches the UI to the attending badge right away after saving, without
                        // re-reading the store.
                        showRsvpBadge();

                        // Bundle handed to the scheduler for SendSessionReminder. The level goes
                        // in as marshalled bytes, while the intents below pass it as a Parcelable.
                        Bundle metadata = new Bundle();
                        metadata.putString("session", session.toString());
                        metadata.putString("feature_id", featureId2);
                        metadata.putByteArray("level", SerializationUtils.marshall(level));

                        // A session starting at 10:00:00 gets a reminder at 09:45:00, which is
                        // 900,000 ms earlier. The same notification tag and session identity must
                        // be given to cancelReminder to remove it.
                        reminderScheduler.scheduleReminder(new Date(session.getStartDate().getTime() - REMINDER_TIME),
                                AIDA_RSVP_NOTIFICATION,
                                session.getIdentity(),
                                SendSessionReminder.class, metadata);

                        // Both RSVP and un-RSVP post the same PostEvent carrying the session JSON,
                        // so subscribers elsewhere can refresh their copy.
                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(session.toString(), "Session"));
                    }
                });
            }
        });

        // Tapping the badge offers to cancel the RSVP; unlike the button it uses runIfLoggedIn, so
        // a logged-out user gets no prompt.
        rsvpBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(strings.getString(KEY_SESSION_RSVP_CANCEL))
                                .setTitle(strings.getString(KEY_SESSION_RSVP_CANCEL_TITLE));

                        builder.setPositiveButton(strings.getString(KEY_SESSION_RSVP_CANCEL_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The status is read again at confirm time, not when the dialog
                                // opened, so a second confirm on an already cancelled RSVP saves
                                // nothing.
                                Rsvp2 status = rsvpStore.getItem(session.getIdentity());

                                if (status != null && status.isAttending()) {
                                    JsonBuilder jsonBuilder = new JsonBuilder();
                                    JSONObject jsonObject = jsonBuilder.put("status", "no")
                                            .put("session_id", session.getIdentity())
                                            .build();
                                    Rsvp2 rsvp = new Rsvp2(jsonObject);
                                    rsvpStore.save(rsvp);
                                    Snackbar.make(getView(), strings.getString(KEY_SESSION_RSVP_UPDATE),
                                            Snackbar.LENGTH_LONG).show();

                                    // Cancels with the same notification tag, identity and
                                    // receiver class that were used when the reminder was
                                    // scheduled.
                                    reminderScheduler.cancelReminder(AIDA_RSVP_NOTIFICATION,
                                            session.getIdentity(),
                                            SendSessionReminder.class);

                                    de.greenrobot.event.EventBus.getDefault().post(new PostEvent(session.toString(), "Session"));

                                    showRsvpButton();

                                }
                            }
                        });

                        // The negative button only dismisses the dialog, leaving the RSVP and
                        // reminder unchanged.
                        builder.setNegativeButton(strings.getString(KEY_SESSION_RSVP_CANCEL_CANCEL), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        });
                        builder.create().show();
                    }
                });
            }
        });

        // Opens the notes screen with the session serialized as a string; the Q&A handler below
        // uses the same extras with a different title and activity.
        notesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SessionNotesModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("title", strings.getString(KEY_SESSION_NOTES))
                        .putString("session", session.toString())
                        .putString("feature_id", featureId2)
                        .apply();
                startActivity(intent);
            }
        });

        qandaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SessionQuestionsModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("title", strings.getString(KEY_SESSION_QUESTIONS))
                        .putString("session", session.toString())
                        .putString("feature_id", featureId2)
                        .apply();
                startActivity(intent);
            }
        });

        // Only changes in direction matter here; the raw scroll and down-motion callbacks are left
        // empty.
        scrollView.setScrollListener(new ScrollListener(){

            @Override
            public void onScrollChanged(int oldScrollY, boolean isDragging, boolean isScrolling) {

            }

            @Override
            public void onScrollDirectionChanged(ScrollDirection scrollState) {
                // Scrolling up fades the bottom bar out and scrolling down fades it back in. The
                // visibility checks skip the animation when the bar is already in the target
                // state, and the final visibility is set only in onAnimationEnd.
                if (scrollState == ScrollDirection.UP) {
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        new com.easyandroidanimations.library.FadeOutAnimation(bottomBar)
                                .setDuration(100L)
                                .setListener(new com.easyandroidanimations.library.AnimationListener(){
                                    @Override
                                    public void onAnimationEnd(com.easyandroidanimations.library.Animation animation) {
                                        bottomBar.setVisibility(View.GONE);
                                    }
                                })
                                .animate();
                    }
                } else if (scrollState == ScrollDirection.DOWN) {
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        new com.easyandroidanimations.library.FadeInAnimation(bottomBar)
                                .setDuration(100L)
                                .setListener(new com.easyandroidanimations.library.AnimationListener(){
                                    @Override
                                    public void onAnimationEnd(com.easyandroidanimations.library.Animation animation) {
                                        bottomBar.setVisibility(View.VISIBLE);
                                    }
                                })
                                .animate();
                    }
                }
            }

            @Override
            public void onDownMotion() {

            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, float v, boolean fromUser) {
                // Only user touches trigger saving; programmatic setRating calls, like the restore
                // in populateViews or the reset below, arrive with fromUser false.
                if (fromUser) {
                    // If logged in, the rating is saved at once and the feedback panel is offered;
                    // otherwise the fallback action runs.
                    LoginGuard.runOrFallbackPromptLogin(getActivity(), level, new Action() {
                        @Override
                        public void execute() {
                            submitRating();
                            // The feedback panel fades in only from GONE, so moving the stars
                            // again while it is open does not restart the animation.
                            if (ratingSubmitContainer.getVisibility() == View.GONE){
                                new com.easyandroidanimations.library.FadeInAnimation(ratingSubmitContainer).setDuration(300L).animate();
                            }
                        }
                    }, new Action() {
                        @Override
                        public void execute() {
                            // not logged in: undo the user's rating
                            ratingBar.setRating(0);
                        }
                    });
                }
            }
        });

        // Saves a second record holding the current stars together with the typed feedback, which
        // overwrites the stars-only record saved when the bar changed.
        ratingOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRating();
                hideRatingSubmit();
                ImageUtils.hideKeyboard(getActivity());
                Snackbar.make(getView(), strings.getString(KEY_RATING_FEEDBACK_SUCCESS),
                        Snackbar.LENGTH_LONG).show();
            }
        });

        // Closes the feedback panel without saving the typed text; the stars saved when the bar
        // changed stay saved.
        ratingCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRatingSubmit();
                ImageUtils.hideKeyboard(getActivity());
            }
        });

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Location2 location = session.getLocation();
                // The location screen opens only when there is something to show, either
                // coordinates or a map; otherwise the tap does nothing.
                if (location != null && (location.hasCoordinates() || location.hasMap())){
                    Intent intent = new Intent(getActivity(), LocationModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("location", location.toString())
                            .apply();
                    getActivity().startActivity(intent);
                }
            }
        });

        // Opens the session's first document as a PDF. A copy already on disk is opened directly;
        // otherwise it is downloaded into the app's documents directory first.
        presentationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This card is only visible when session.hasDocuments() is true, and only the
                // first document is ever opened.
                final Document document = session.getFirstDocument();
                File file;

                try {
                    File documentsDir = new File(AppFiles.documentsDir(getActivity(), level), "");
                    file = new File(documentsDir, document.getDocumentPath());
                    // The stored document path is resolved against the documents directory and
                    // refused if it leads outside it, so only files under that directory are read
                    // or written.
                    if (!isInsideDir(documentsDir, file)) {
                        Toasts.showToast(getActivity(), strings.getString(KEY_SESSION_ERROR));
                        return;
                    }
                } catch (IOException e) {
                    // An IOException from finding the documents directory or from resolving the
                    // canonical paths ends the tap with the space-allocation message.
                    Toasts.showToast(getActivity(), strings.getString(KEY_UNABLE_TO_ALLOCATE_SPACE));
                    return;
                }

                // An existing file counts as a finished download, which is why a failed download
                // deletes its partial file below.
                if (file.exists()){
                    openPdf(file);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    // Kept as a final copy because the callback parameter below is also named file
                    // and the anonymous class can only capture final locals.
                    final File target = file;
                    RequestFactory.of(getActivity(), level, null)
                            .load(document.getDocumentUrl())
                            .progressBar(progressBar)
                            .progress(new com.koushikdutta.ion.ProgressCallback() {
                                @Override
                                public void onProgress(long downloaded, long total) {
                                    // Logs bytes received against the total; the visible progress
                                    // comes from progressBar passed to the request.
                                    System.out.println(downloaded + "/" + total);
                                }
                            })
                            .write(file)
                            .setCallback(new com.koushikdutta.async.future.FutureCallback<File>(){
                                @Override
                                public void onCompleted(Exception e, File file) {
                                    // Opens the PDF only on success with the file present and the
                                    // fragment still attached; every other outcome hides the
                                    // spinner and goes to the failure branch.
                                    if (e == null && file.exists() && isAttached()) {
                                        progressBar.setVisibility(View.GONE);
                                        openPdf(file);
                                    }else{
                                        progressBar.setVisibility(View.GONE);
                                        // Removes a partly written file after an error so the next
                                        // tap downloads again instead of opening a truncated copy.
                                        if (e != null) target.delete();
                                        // The toast is skipped once the fragment is detached,
                                        // because getActivity() would no longer give a usable
                                        // context.
                                        if (isAttached()) Toasts.showToast(getActivity(), strings.getString(KEY_LOADING_FAILED));
                                        Crashlytics.logException(e);
                                    }
                                }
                            });

                }
            }
        });
    }

    /**
     * Checks containment by canonical path prefix. With a base of /data/docs the prefix is
     * /data/docs/, so /data/docs/a.pdf passes, while ../a.pdf (which resolves to /data/a.pdf) and
     * /data/docs2/a.pdf both fail.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // Adding the separator stops a sibling directory whose name starts with the same letters
        // from matching.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Hands the file to any installed PDF viewer through ACTION_VIEW; does nothing when the
     * fragment is detached.
     */
    private void openPdf(File file) {
        if (isAttached()){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it; setFlags
            // replaces any flags already set on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toasts.showToast(getActivity(), strings.getString(KEY_INSTALL_PDF_VIEWER));
                openPdfViewerInStore();
            }
        }
    }

    private void openPdfViewerInStore(){
        final String pdfViewerPackage = "com.google.android.apps.pdfviewer";

        // A market: URI opens the app's store page. If no store app handles it either, the
        // exception is swallowed and the earlier toast is the only feedback.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pdfViewerPackage));
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // ignore
        }
    }

    /**
     * Sets GONE only when the fade ends, which is the state the rating listener checks before
     * fading the panel back in.
     */
    private void hideRatingSubmit() {
        new com.easyandroidanimations.library.FadeOutAnimation(ratingSubmitContainer).setDuration(300L)
                .setListener(new com.easyandroidanimations.library.AnimationListener() {
                    @Override
                    public void onAnimationEnd(com.easyandroidanimations.library.Animation animation) {
                        ratingSubmitContainer.setVisibility(View.GONE);
                    }
                })
        .animate();
    }

    /**
     * Keys looked up in the localized strings table that refresh and the handlers use for labels,
     * dialogs and messages.
     */
    private static final String KEY_SESSION_RSVP = "session.labels.rsvp";
    private static final String KEY_SESSION_ATTENDING = "session.labels.attending";
    private static final String KEY_SESSION_RSVP_CANCEL = "session.message.rsvp_cancel";
    private static final String KEY_SESSION_RSVP_CANCEL_TITLE = "session.labels.rsvp_cancel_title";
    private static final String KEY_SESSION_RSVP_CANCEL_OK = "session.labels.rsvp_cancel_ok";
    private static final String KEY_SESSION_RSVP_CANCEL_CANCEL = "session.labels.rsvp_cancel_cancel";
    private static final String KEY_SESSION_RSVP_UPDATE = "session.message.rsvp_update";
    private static final String KEY_SESSION_NOTES = "session.labels.notes";
    private static final String KEY_SESSION_QUESTIONS = "session.labels.q_and_a";
    private static final String KEY_SESSION_PRESENTATION = "session.labels.presentation";
    private static final String KEY_SESSION_SPEAKERS = "session.labels.speakers";
    private static final String KEY_RATE_NOW = "session.labels.rate_now";
    private static final String KEY_FEEDBACK_HINT = "session.labels.feedback_hint";
    private static final String KEY_RATING_FEEDBACK_SUCCESS = "session.message.feedback_success";
    private static final String KEY_SESSION_ERROR = "session.message.error";
    private static final String KEY_UNABLE_TO_ALLOCATE_SPACE = "global.message.unable_to_allocate_space";
    private static final String KEY_INSTALL_PDF_VIEWER = "document.message.install_pdf_viewer";
    private static final String KEY_LOADING_FAILED = "document.message.loading_failed";
    /**
     * Notification tag shared by scheduleReminder and cancelReminder; together with the session
     * identity it names one reminder.
     */
    private static final String AIDA_RSVP_NOTIFICATION = "AIDA_RSVP_NOTIFICATION";
    // the reminder fires 15 minutes before the session starts
    private static final long REMINDER_TIME = 15 * 60 * 1000;

    /**
     * Re-applies palette colours, tinted icons and localized labels to every card; it touches no
     * session data, so it works before the session has loaded.
     */
    @Override
    public void refresh(){
        super.refresh();
        palette.applyGradient(scrollView);
        palette.applyCardColor(card);

        // The tinted bitmap is rebuilt on every refresh so it follows the current palette.
        locationBitmap = ImageUtils.tintedBitmap(getActivity(), R.drawable.location_black_filled, palette.getMutedColor());
        locationImage.setImageBitmap(locationBitmap);

        // The card container colours the location and time texts in one group and the title in the
        // other group of applyCardAndTexts.
        palette.applyCardAndTexts(cardContainer, Arrays.asList(locationText, timeText), Arrays.asList(titleText));
        palette.applyCardColor(ratingContainer);

        palette.applySecondaryButtons(Arrays.asList(rsvpButton));
        topSeparator.setBackgroundColor(palette.getMutedColor());
        // Labels are set here rather than in the layout so they come from the localized strings
        // table.
        rsvpButton.setText(strings.getString(KEY_SESSION_RSVP));
        ((GradientDrawable)rsvpBadge.getBackground()).setColor(palette.secondaryColor());
        rsvpBadge.setTextColor(palette.textOnSecondaryColor());
        rsvpBadge.setText(strings.getString(KEY_SESSION_ATTENDING));

        palette.applyCardAndTexts(notesCard, Arrays.asList(notesText), new ArrayList<TextView>());
        notesIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.documents,
                palette.textOnCardColor()));
        notesText.setText(strings.getString(KEY_SESSION_NOTES));

        //presentation card
        palette.applyCardAndTexts(presentationCard, Arrays.asList(presentationText, speakersText), new ArrayList<TextView>());
        presentationIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.presentations,
                palette.textOnCardColor()));
        presentationText.setText(strings.getString(KEY_SESSION_PRESENTATION));

        speakersText.setText(strings.getString(KEY_SESSION_SPEAKERS));

        //qanda card
        palette.applyCardAndTexts(qandaCard, Arrays.asList(qandaText), new ArrayList<TextView>());
        qandaIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.faqs,
                palette.textOnCardColor()));
        qandaText.setText(strings.getString(KEY_SESSION_QUESTIONS));

        //description card
        palette.applyCardAndTexts(descriptionCard, Arrays.asList(descriptionText), new ArrayList<TextView>());

        //rating bar

        if (ratingBar.getProgressDrawable() instanceof LayerDrawable){
            ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2).setColorFilter(palette.textOnCardColor(), PorterDuff.Mode.SRC_ATOP);
        }

        // The OK button is styled as a card, with the rating label among its texts, and its text
        // colour is then set separately below.
        palette.applyCardAndTexts(ratingOkButton, Arrays.asList(ratingLabel), new ArrayList<TextView>());
        // The cast to View makes the call treat the cancel button as a plain view for the card
        // colour.
        palette.applyCardColor((View) ratingCancelButton);

        ratingOkButton.setTextColor(palette.textOnCardColor());
        ratingCancelButton.setTextColor(palette.getMutedColor());
        feedbackEdit.setBackgroundColor(palette.getMutedColor());
        feedbackEdit.setTextColor(palette.textOnBgColor());
        feedbackEdit.setHintTextColor(palette.textOnBgColor());
        feedbackEdit.setHint(strings.getString(KEY_FEEDBACK_HINT));
        ratingLabel.setHint(strings.getString(KEY_RATE_NOW));

        //more icon
        moreIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.faqs_more, palette.getMutedColor());
        // All three cards share the one moreIcon bitmap built just above.
        notesMore.setImageBitmap(moreIcon);
        qandaMore.setImageBitmap(moreIcon);
        presentationMore.setImageBitmap(moreIcon);
    }

    /**
     * Left empty, so hiding progress starts no extra work in this fragment.
     */
    @Override
    public void onProgressHidden(){
    }

    /**
     * Hides the content and retry overlay, shows the loading overlay, then fetches the session
     * JSON by itemId2 and rebuilds the session from it.
     */
    @Override
    protected void reload(boolean refresh) {
        scrollView.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressWheel2.spin();

        // The callback checks isAttached before touching any view, so a reply that arrives after
        // the fragment is detached changes nothing.
        sessionLoader.fetchRaw(itemId2, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                // On success the parsed session replaces the field and populateViews rebuilds the
                // screen before the content is shown.
                if (success && isAttached()){
                    session = new Session2(JsonParser.parse(data));
                    populateViews();
                    loadingOverlay.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                } else if (isAttached()) {
                    Toasts.showToast(getActivity(), strings.getString(KEY_SESSION_ERROR));
                    loadingOverlay.setVisibility(View.GONE);
                    retryOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only hides parts, except the presentation card, which is set in both directions; it needs
     * session and visibilityRules to be set.
     */
    private void updateVisibility(){

        if (StringUtils.isBlank(session.getDescription3())){
            descriptionCard.setVisibility(View.GONE);
        }

        if (!visibilityRules.isRatingsAllowed()){
            ratingContainer.setVisibility(View.GONE);
        }

        // When the settings allow ratings only after the session, the rating block stays hidden
        // while session.getUpdatedDate(), the time shown after the dash, is still in the future.
        if (visibilityRules.isPostSessionRatingsAllowed() && session.getUpdatedDate().after(new Date())){
            ratingContainer.setVisibility(View.GONE);
        }

        if (!visibilityRules.areQuestionsAllowed()){
            qandaCard.setVisibility(View.GONE);
        }

        if (!visibilityRules.areNotesAllowed()){
            notesCard.setVisibility(View.GONE);
        }

        // showRsvpBadge hides the button and the badge is then hidden too, so neither RSVP control
        // is visible.
        if (!visibilityRules.isRsvpAllowed()){
            showRsvpBadge();
            rsvpBadge.setVisibility(View.GONE);
        }

        // A session with an empty speaker list loses the whole speakers card.
        if (session.getSpeakers().isEmpty()) {
            speakersCard.setVisibility(View.GONE);
        }

        // Tied to hasDocuments because the presentation handler opens the first document.
        if (session.hasDocuments()) {
            presentationCard.setVisibility(View.VISIBLE);
        } else {
            presentationCard.setVisibility(View.GONE);
        }
    }

    /**
     * The button and the badge are always toggled together so exactly one of them is visible.
     */
    private void showRsvpButton(){
        rsvpBadge.setVisibility(View.GONE);
        rsvpButton.setVisibility(View.VISIBLE);
    }

    private void showRsvpBadge(){
        rsvpBadge.setVisibility(View.VISIBLE);
        rsvpButton.setVisibility(View.GONE);
    }

    /**
     * Saves one record with the bar's current stars and whatever feedback is typed at that moment.
     */
    private void submitRating(){
        float rating = ratingBar.getRating();
        String feedback = feedbackEdit.getText().toString();

        JsonBuilder jsonBuilder = new JsonBuilder();
        JSONObject jsonObject = jsonBuilder.put("session_id", session.getIdentity())
                .put("rating", String.valueOf(rating))
                .put("feedback", feedback)
                .build();

        SessionRating sessionRating = new SessionRating(jsonObject);
        ratingStore.save(sessionRating);
    }

    /**
     * Child fragments do not receive activity results by themselves, so each one is handed the
     * same request code, result code and data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // propagate the result to the child fragments
        List<android.support.v4.app.Fragment> fragments = getChildFragmentManager().getFragments();
        // Skips forwarding when the manager reports no fragment list.
        if (fragments != null) {
            for (android.support.v4.app.Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.session;
    }

    /**
     * Tries the locally loaded SessionData first. A session missing there falls back to reload,
     * which fetches it by id and shows its own loading overlay, while hideProgress runs in either
     * case.
     */
    @Override
    protected void bindContent(){
        sessionLoader.loadAsync(new ActivityBoundCallback<SessionData>(this) {
            @Override
            public void onResult(boolean success, SessionData data) {
                // findSession gives null when itemId2 is not in the loaded data, which selects the
                // reload path below.
                session = data.findSession(itemId2);

                if (session == null){
                    reload(true);
                } else {
                    populateViews();
                }

                hideProgress();
            }
        });
    }
}
