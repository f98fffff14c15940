/*
 * Binds one survey as a list card with its title, a relative time and, for a logged-in user, a
 * completed or closed status. The constructor styles the card once and sets a click listener that
 * opens the survey feature for the survey last passed to bind, so bind must run before a tap.
 * hideTime and showHeading let the adapter adjust a card after bind.
 */
package io.aida.plato.activities.surveys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.model.Survey2;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.SurveyAnswerRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;

import java.util.ArrayList;
import java.util.Arrays;

import org.ocpsoft.prettytime.PrettyTime;

public class SurveyViewHolder extends BaseViewHolder {

    private final LinearLayout container;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView headingView;
    private final TextView statusView;
    private final PrettyTime timeFormatter;
    private final Context context;
    private final OrganisationLevel level;
    private final SurveyAnswerRepository answers;
    private final StringResolver strings;
    private Survey2 survey;

    public SurveyViewHolder(View view, final Context context, final OrganisationLevel level, final String featureId, SurveyAnswerRepository answers, ThemeStyler theme, StringResolver strings) {
        super(view);
        container = (LinearLayout) view.findViewById(R.id.container);
        titleView = (TextView) view.findViewById(R.id.title);
        timeView = (TextView) view.findViewById(R.id.time);
        headingView = (TextView) view.findViewById(R.id.heading);
        statusView = (TextView) view.findViewById(R.id.status);
        this.context = context;
        this.level = level;
        this.answers = answers;
        this.strings = strings;
        // PrettyTime renders survey times as relative phrases in the locale that AppConfig gives
        // for this level.
        timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the survey field at click time, so a recycled holder opens the survey it
                // now shows, not the one it first held.
                Intent intent = FeatureFragmentFactory.createIntentWithType(context, level, featureId, survey.getIdentity(), "Surveys");
                context.startActivity(intent);
            }
        });

        theme.applyCardAndTexts(container, Arrays.asList(titleView, timeView, statusView, headingView), new ArrayList<TextView>());
        // The heading strip gets its own fallback background on top of the card theme.
        headingView.setBackgroundColor(theme.fallbackColor9());
    }

    public void bind(final Survey2 survey) {
        this.survey = survey;
        // Heading and status are reset to hidden on every bind because holders are reused. A
        // caller that wants a heading calls showHeading after bind.
        headingView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        titleView.setText(survey.getTitle());
        timeView.setText(timeFormatter.format(survey.getTime()));

        LoginGuard.runIfLoggedIn(context, level, new Action() {
            @Override
            public void execute() {
                SurveyResponse response = answers.getItem(survey.getIdentity());
                // Completed wins over closed: a finished survey that has since closed still reads
                // completed, and an open unfinished one shows no status.
                if (response.isComplete()) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(strings.getString("surveys.labels.completed"));
                } else if (survey.isClosed()) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(strings.getString("surveys.labels.closed"));
                }
            }
        });
    }

    public void hideTime() {
        // INVISIBLE rather than GONE keeps the time view's space, so the card layout does not
        // shift.
        timeView.setVisibility(View.INVISIBLE);
    }

    public void showHeading(String heading) {
        headingView.setVisibility(View.VISIBLE);
        headingView.setText(heading);
    }
}
