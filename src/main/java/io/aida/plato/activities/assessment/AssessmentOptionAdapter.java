/*
 * Lists the options of one assessment question and records the user's taps as answers. On each
 * bind it reads the stored attempt for the assessment to mark which options are selected. It shows
 * poll icons, radio icons or image cards depending on the question type, plus a correct-answer
 * badge once the assessment is closed and reveals answers. A tap first passes a login check, then
 * edits the attempt's answers JSON for this question and saves a new attempt through the shared
 * results service. It then posts a PostEvent carrying the assessment so the list screen redraws
 * its row, and redraws every option here.
 */
package io.aida.plato.activities.assessment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.model.SurveyOption;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentOptionAdapter extends RecyclerView.Adapter<AssessmentOptionAdapter.OptionViewHolder> {

    private Assessment assessment;
    private OrganisationLevel session;
    private String featureId;

    private final LayoutInflater inflater;
    private final ThemeStyler optionHelper;
    private final StringResolver assessmentHelper;
    private SurveyQuestion question;
    /**
     * Used only for saving; reads go through a fresh service created in loadAssessment.
     */
    private final AssessmentResultsService answerRepository;

    private final Bitmap checkedRadioBitmap;
    private final Bitmap uncheckedRadioBitmap;

    private final Bitmap pollCheckedBitmap;
    private final Bitmap pollUncheckedBitmap;
    private Context context;

    public AssessmentOptionAdapter(Context context, OrganisationLevel session, String featureId, Assessment assessment, SurveyQuestion question) {
        this.featureId = featureId;
        this.assessment = assessment;
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.question = question;

        //styling
        this.optionHelper = new ThemeStyler(context, session);
        this.assessmentHelper = new StringResolver(context, session);
        this.answerRepository = new AssessmentResultsService(context, featureId, session);

        // All four icons are tinted with the card text colour once here, then reused on every
        // bind.
        pollCheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, optionHelper.textOnCardColor());
        pollUncheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, optionHelper.textOnCardColor());
        checkedRadioBitmap = ImageUtils.tintedBitmap(context, R.drawable.checked_radio, optionHelper.textOnCardColor());
        uncheckedRadioBitmap = ImageUtils.tintedBitmap(context, R.drawable.unchecked_radio, optionHelper.textOnCardColor());

    }

    @Override
    public AssessmentOptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OptionViewHolder(inflater.inflate(R.layout.assessment_option_card, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(AssessmentOptionAdapter.OptionViewHolder viewHolder, int i) {
        SurveyOption option = question.getOptions().get(i);
        // The badge and the image section start hidden on every bind, because holders are recycled
        // and a rating row may have shown them.
        viewHolder.correctAnswerBadge.setVisibility(View.GONE);
        viewHolder.imageOptionView.setVisibility(View.GONE);

        // The first row gets no divider, so dividers only appear between options.
        if (i == 0) {
            viewHolder.dividerView.setVisibility(View.GONE);
        }
        else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        viewHolder.titleView.setText(option.getOption());
        viewHolder.option = option;

        // isSingleChoice rows use the poll icons and isTextQuestion rows use the radio icons. Both
        // show the checked form when the stored attempt lists this option.
        if (question.isSingleChoice()) {
            //set checked icon
            viewHolder.statusView.setImageBitmap(pollUncheckedBitmap);

            if (isSelectedOption(option)) {
                viewHolder.statusView.setImageBitmap(pollCheckedBitmap);
            }
            else {
                viewHolder.statusView.setImageBitmap(pollUncheckedBitmap);
            }
        }
        else if (question.isTextQuestion()) {
            //set checked icon
            viewHolder.statusView.setImageBitmap(uncheckedRadioBitmap);

            if (isSelectedOption(option)) {
                viewHolder.statusView.setImageBitmap(checkedRadioBitmap);
            }
            else {
                viewHolder.statusView.setImageBitmap(uncheckedRadioBitmap);
            }

        }
        else if (question.isRatingQuestion()) {
            // Rating options drop the text card and divider and show an image instead. Selection
            // is shown by the image section's background: primary colour when selected, card
            // colour otherwise.
            viewHolder.correctAnswerBadge.setVisibility(View.INVISIBLE);
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.cardView.setVisibility(View.GONE);
            viewHolder.imageOptionView.setVisibility(View.VISIBLE);
            Picasso.get().load(option.getImageUrl()).into(viewHolder.imageView);

            //highlight if selected
            if (isSelectedOption(option)) {
                optionHelper.applyPrimaryColor(viewHolder.imageOptionView);
            }
            else {
                optionHelper.applyCardColor(viewHolder.imageOptionView);
            }
        }

        //show correct mark
        if (assessment.isClosed() && assessment.showCorrectAnswers() && option.isCorrectAnswer()) {
            viewHolder.correctAnswerBadge.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSelectedOption(SurveyOption option) {
        // A logged-out user sees nothing selected. For a logged-in user the attempt is fetched or
        // created on every call, so each bind does one lookup per option.
        if (LoginGuard.isLoggedIn(context, this.session)) {
            AssessmentAttempt attempt = loadAssessment();

            if (attempt != null) {
                // Matches the option's id against the ids stored for this question. For example,
                // stored ["a","c"] marks options a and c, and any other option stays unselected.
                List<String> options = attempt.getAnswer(question.getId()).getOptions();

                for (String optionId : options) {
                    if (option.getId().equals(optionId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private AssessmentAttempt loadAssessment() {
        //find existing
        AssessmentResultsService assessmentResultRepository = new AssessmentResultsService(context, featureId, session);
        // Keyed by the assessment identity. The click handler reads the returned attempt without a
        // null check.
        return assessmentResultRepository.getOrCreateResult(this.assessment.getIdentity());
    }

    @Override
    public int getItemCount() {
        // The row count equals the question's option count, which matches the index used in
        // onBindViewHolder.
        return question.getOptions().size();
    }

    /**
     * Holds the views of one option row. The click listener set in its constructor reads the
     * option field, which onBindViewHolder replaces each time the holder is reused.
     */
    public class OptionViewHolder extends BaseViewHolder {
        public final ImageView statusView;
        public final TextView titleView;
        public SurveyOption option;

        private final View dividerView;
        private final RelativeLayout cardView;
        private final RelativeLayout correctAnswerBadge;
        private final View imageOptionView;
        private final TextView correctAnswerLabel;
        private final ImageView imageView;

        public OptionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            statusView = (ImageView) view.findViewById(R.id.status);
            dividerView = view.findViewById(R.id.divider);
            cardView = (RelativeLayout) view.findViewById(R.id.card);
            correctAnswerBadge = (RelativeLayout) view.findViewById(R.id.correct_answer_badge);
            correctAnswerLabel = (TextView) view.findViewById(R.id.correct_answer_label);
            imageOptionView = view.findViewById(R.id.image_option);
            imageView = (ImageView) view.findViewById(R.id.image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing runs through runOrPromptLogin, which gates it on the user's login
                    // state.
                    LoginGuard.runOrPromptLogin(context, session, new Action() {
                        @Override
                        public void execute() {
                            AssessmentAttempt attempt = loadAssessment();

                            // Answers can change only while the assessment is open and this
                            // attempt is not marked complete; otherwise the tap does nothing.
                            if (!assessment.isClosed() && !attempt.getComplete()) {

                                //check for prev answer
                                JSONObject existingAns = attempt.getAnswers();

                                // Text and rating questions keep a single choice: this question's
                                // answer is overwritten with just the tapped option. For example,
                                // tapping b gives {"answer_text":"","options":["b"]}. A
                                // JSONException here is rethrown unchecked.
                                if (question.isTextQuestion() || question.isRatingQuestion()) {
                                    //update or change selection for single choice
                                    JSONObject answer = null;

                                    try {
                                        answer = new JsonBuilder()
                                                .put("answer_text", "")
                                                .put("options", new JsonArrayBuilder()
                                                        .add(option.getId()).build())
                                                .build();

                                        existingAns.put(question.getId(), answer);

                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                                else if (question.isSingleChoice()) {
                                    //multi select
                                    boolean alreadySelected = false;
                                    // The isSingleChoice branch toggles the tapped option within
                                    // the stored set. Every other stored id is kept, and the
                                    // tapped id is dropped if present or appended if not. With
                                    // stored [a,b], tapping b gives [a] and tapping c gives
                                    // [a,b,c].
                                    JsonArrayBuilder selections = new JsonArrayBuilder();

                                    List<String> options = attempt.getAnswer(question.getId()).getOptions();

                                    //add existing selections
                                    for (String optionId : options) {

                                        if (optionId.equals(option.getId())) {
                                            //user hit the same option, so de-select it.
                                            alreadySelected = true;
                                        }
                                        else {
                                            selections.add(optionId);
                                        }
                                    }

                                    //check if the options was previously selected, if not, select it.
                                    if (!alreadySelected) {
                                        selections.add(option.getId());
                                    }

                                    JSONArray selectedOptions = selections.build();

                                    // An empty set deletes the question's key. So with stored [a],
                                    // tapping a leaves no answer rather than an empty options
                                    // array.
                                    if (selectedOptions.length() == 0) {
                                        //remove
                                        existingAns.remove(question.getId());
                                    }
                                    else {
                                        //update answers
                                        JSONObject answer = new JsonBuilder()
                                                .put("answer_text", "")
                                                .put("options", selectedOptions)
                                                .build();

                                        try {
                                            existingAns.put(question.getId(), answer);
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                //update existing
                                JSONObject params = new JsonBuilder()
                                        .put("assessment_id", assessment.getIdentity())
                                        .put("start_time", attempt.getStartTime())
                                        .put("assessment_answers", existingAns)
                                        .build();

                                AssessmentAttempt updatedAssessment = new AssessmentAttempt(params);
                                answerRepository.save(updatedAssessment);

                                // The event carries the assessment's JSON text with type
                                // Assessment, which AssessmentListFragment.onEvent parses to
                                // replace that row.
                                EventBus.getDefault().post(new PostEvent(assessment.toString(), "Assessment"));

                                // Every row is redrawn because one tap can change other options'
                                // icons too, such as the one previously chosen in a text question.
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

            // The theme is applied once per holder, when the holder is created, not on each bind.
            applyTheme();
        }

        public void applyTheme() {
            statusView.setAlpha(1.0f);

            optionHelper.applyCardAndTexts(cardView, Arrays.asList(titleView), new ArrayList<>());
            dividerView.setBackgroundColor(optionHelper.textOnCardColor());
            // The divider takes the card text colour at 10% opacity; white card text, for example,
            // gives a faint white line.
            dividerView.setAlpha(0.1f);

            correctAnswerBadge.setBackgroundColor(optionHelper.fallbackColor3());
            correctAnswerLabel.setTextColor(optionHelper.fallbackColor1());
            correctAnswerLabel.setText(assessmentHelper.getString("assessment.labels.correct_answer"));
        }
    }


}
