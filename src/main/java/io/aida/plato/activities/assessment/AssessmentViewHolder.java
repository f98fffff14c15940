/*
 * Binds one assessment into a list row and decides what happens when that row is tapped. The
 * constructor finds the views, installs the click handler and applies the theme; bind then fills
 * in the title, time and the status, score and duration taken from the stored attempt. A tap runs
 * behind the login guard. If the assessment can be viewed and allows a new attempt, a confirmation
 * dialog is shown; confirming saves a fresh attempt with a start time and then opens the
 * assessment screen. Otherwise the screen opens directly. The handler reads the assessment field
 * at tap time, so bind must have run first.
 */
package io.aida.plato.activities.assessment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class AssessmentViewHolder extends BaseViewHolder {

    public final TextView titleView;
    private final TextView timeView;
    public final TextView headingView;
    private final TextView statusView;
    private final TextView scoreView;
    private final TextView durationView;
    private final PrettyTime timeFormatter;
    public Assessment assessment;
    private final Context context;
    private io.aida.plato.OrganisationLevel session;
    private final ImageView imageView;
    private final LinearLayout container;
    private final AssessmentResultsService dataStore;
    private ThemeStyler theme;
    private StringResolver strings;

    /**
     * The click listener is installed once per holder but reads the assessment field when tapped.
     * A recycled holder therefore acts on whatever assessment bind stored last.
     */
    public AssessmentViewHolder(View view, final Context context, OrganisationLevel organisation, final String featureId, final AssessmentResultsService results, final ThemeStyler themeStyler, final StringResolver stringResolver) {
        super(view);
        container = (LinearLayout) view.findViewById(R.id.container);
        imageView = (ImageView) view.findViewById(R.id.assessment_image);
        timeView = (TextView) view.findViewById(com.facebook.R.id.time);
        headingView = (TextView) view.findViewById(R.id.heading);
        statusView = (TextView) view.findViewById(R.id.status);
        titleView = (TextView) view.findViewById(com.facebook.R.id.title);
        scoreView = (TextView) view.findViewById(R.id.score);
        durationView = (TextView) view.findViewById(R.id.duration);
        this.context = context;
        session = organisation;
        timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, organisation));
        this.dataStore = results;

        this.theme = themeStyler;
        this.strings = stringResolver;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginGuard.runOrPromptLogin(context, organisation, new Action() {
                    @Override
                    public void execute() {
                        // The stored attempt is loaded before anything is decided, because
                        // allowsAttempt judges whether a new attempt may start from it.
                        AssessmentAttempt attempt = results.getOrCreateResult(assessment.getIdentity());

                        if (assessment.canView()) {
                            if (assessment.allowsAttempt(attempt)) {
                                ConfirmDialog.showConfirmDialog(context, organisation, assessment.getTitle(), strings.getString("assessment.labels.start"), new ResultCallback<Void>() {
                                    @Override
                                    public void onResult(boolean success, Void data) {
                                        if (success) {
                                            // Starting saves an attempt with empty answers and the
                                            // current Unix time as start_time before the screen
                                            // opens. Its start_time is the one that later
                                            // submissions keep.
                                            JSONObject attemptData = new JsonBuilder()
                                                    .put("assessment_id", assessment.getIdentity())
                                                    .put("assessment_answers", new JSONObject())
                                                    .put("start_time", DateUtils.currentUnixTime().longValue())
                                                    .build();

                                            results.save(new AssessmentAttempt(attemptData));
                                            Intent intent = FeatureFragmentFactory.createIntentWithType(context, organisation, featureId, assessment.getIdentity(), "Assessments");
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // When no new attempt is allowed but the assessment can be viewed,
                                // the same screen opens without saving anything.
                                Intent intent = FeatureFragmentFactory.createIntentWithType(context, organisation, featureId, assessment.getIdentity(), "Assessments");
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        });

        applyTheme();
    }

    /**
     * The quiz icon is tinted with the text-on-card colour so it matches the row's texts on the
     * card background.
     */
    public void applyTheme() {
        theme.applyCardAndTexts(container, Arrays.asList(titleView, timeView, statusView, scoreView, headingView, durationView), new ArrayList<TextView>());
        imageView.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.quiz, theme.textOnCardColor()));
        headingView.setBackgroundColor(theme.fallbackColor9());
    }

    public void bind(final Assessment assessment) {
        this.assessment = assessment;

        // The heading, status, score and duration are hidden first because holders are reused.
        // Only the branches below make them visible again for this assessment.
        headingView.setVisibility(View.GONE);
        titleView.setText(assessment.getTitle());
        timeView.setText(timeFormatter.format(assessment.getTime()));
        statusView.setVisibility(View.GONE);
        scoreView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);

        LoginGuard.runIfLoggedIn(context, session, new Action() {
            @Override
            public void execute() {
                AssessmentAttempt attempt = dataStore.getOrCreateResult(assessment.getIdentity());
                JSONObject assessmentAnswers = attempt.getAnswers();
                statusView.setVisibility(View.VISIBLE);

                // The checks run in a fixed order: completed, then closed, then in progress when
                // at least one answer is stored; otherwise the status is hidden. A closed
                // assessment with a complete attempt therefore shows "completed".
                if (attempt.getComplete()) {
                    statusView.setText(strings.getString("assessments.labels.completed"));
                } else if (assessment.isClosed()) {
                    statusView.setText(strings.getString("assessments.labels.closed"));
                } else if (assessmentAnswers.length() != 0 && !assessment.isClosed() && !attempt.getComplete()) {
                    statusView.setText(strings.getString("assessments.labels.in_progress"));
                } else {
                    statusView.setVisibility(View.GONE);
                }

                if (attempt.getComplete()) {
                    scoreView.setVisibility(View.VISIBLE);
                    // The score is shown out of the question count; for example, the score label
                    // followed by "3/5".
                    scoreView.setText(strings.getString("assessments.labels.score") + " " + assessment.score(attempt) + "/" + assessment.getQuestionCount());

                    // The duration is only shown for a complete attempt that isFinished, as a
                    // number of seconds.
                    if (attempt.isFinished()) {
                        durationView.setVisibility(View.VISIBLE);
                        durationView.setText(strings.getString("assessments.labels.duration") + " " + String.valueOf(attempt.getDuration()) + " Seconds");
                    }
                }
            }
        });

        // A closed assessment dims the whole card to 80% opacity.
        if (assessment.isClosed()) {
            container.setAlpha(0.8f);
        }
    }

    /**
     * INVISIBLE keeps the row's layout space, unlike the GONE used for the other optional views.
     */
    public void hideTime() {
        timeView.setVisibility(View.INVISIBLE);
    }

    /**
     * bind hides the heading, so showHeading has to be called after bind for the heading to stay
     * visible.
     */
    public void showHeading(String heading) {
        headingView.setVisibility(View.VISIBLE);
        headingView.setText(heading);
    }
}
