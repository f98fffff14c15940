/*
 * Renders one question of an assessment as a single page of the pager and stores the typed answer
 * into the saved attempt. onCreate rebuilds the Assessment from its JSON argument and finds the
 * question by id in the question bank. bindQuestion shows either a free-text box or an options
 * list, and pre-fills the text box from the stored attempt. The parent fragment calls
 * submitAnswer, which writes the text answer into the attempt through AssessmentResultsService,
 * but only while the assessment is open and the attempt incomplete. Every read goes through
 * getOrCreateResult, so this page, its sibling pages and the parent all work on the same stored
 * attempt.
 */
package io.aida.plato.activities.assessment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentQuestionFragment extends StarterFragment {

    private SurveyQuestion question;
    private LinearLayout questionContainer;
    private LinearLayout optionsContainer;
    private AspectImageView contentImage;
    private TextView questionView;
    private TextView questionNumberView;
    private TextView questionTypeView;
    private RecyclerView optionsView;
    private AssessmentOptionAdapter optionsAdapter;
    private EditText answerEdit;
    private AssessmentResultsService dataStore;
    private int position;
    private RelativeLayout questionTypeContainer;
    private ImageView helpButton;
    private TextView correctAnswerView;
    private TextView correctAnswerLabel;
    protected StringResolver strings;
    private RelativeLayout correctAnswerBadge;
    private RelativeLayout correctAnswerContainer;
    private Assessment assessment;
    private String featureId;

    /**
     * Each page receives the whole assessment as a JSON string together with its question id and
     * pager position, so it can bind without any further loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        featureId = args.getString("feature_id");
        assessment = new Assessment(JsonParser.parse(args.getString("assessment")));
        String questionId = args.getString("question_id");
        position = args.getInt("position");
        question = assessment.getQuestionBank().findById(questionId);
        dataStore = new AssessmentResultsService(getActivity(), featureId, level);
        strings = new StringResolver(getActivity(), level);
    }

    @Override
    public void setupViews() {
        questionView = (TextView) getView().findViewById(R.id.question);
        questionNumberView = (TextView) getView().findViewById(R.id.question_number);
        questionTypeView = (TextView) getView().findViewById(R.id.question_type);
        helpButton = (ImageView) getView().findViewById(R.id.help);
        contentImage = (AspectImageView) getView().findViewById(R.id.content_image);
        optionsView = (RecyclerView) getView().findViewById(R.id.options);
        questionContainer = (LinearLayout) getView().findViewById(R.id.question_container);
        optionsContainer = (LinearLayout) getView().findViewById(R.id.options_container);
        answerEdit = (EditText) getView().findViewById(R.id.answer_edit);
        questionTypeContainer = (RelativeLayout) getView().findViewById(R.id.question_type_container);
        correctAnswerBadge = (RelativeLayout) getView().findViewById(R.id.correct_answer_badge);
        correctAnswerContainer = (RelativeLayout) getView().findViewById(R.id.correct_answer_container);
        correctAnswerLabel = (TextView) getView().findViewById(R.id.correct_answer_label);
        correctAnswerView = (TextView) getView().findViewById(R.id.correct_answer);
    }

    /**
     * Once the assessment is closed or the attempt is complete, the text box is disabled so a
     * stored answer cannot be edited.
     */
    @Override
    public void setupData() {
        AssessmentAttempt attempt = loadAnswers();
        if (assessment.isClosed() || attempt.getComplete()) {
            answerEdit.setEnabled(false);
        }
    }

    /**
     * The save runs inside LoginGuard.runOrPromptLogin. The attempt is loaded inside the action,
     * so the answers it starts from are the current stored ones.
     */
    public boolean submitAnswer() {
        if (isAttached()) {
            LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                @Override
                public void execute() {
                    AssessmentAttempt attempt = loadAnswers();

                    // The same open-and-incomplete check as in setupData guards the write, so a
                    // page bound before the attempt was completed cannot change it afterwards.
                    if (!assessment.isClosed() && !attempt.getComplete()) {
                        JSONObject answers = attempt.getAnswers();

                        // Only questions for which isMultipleChoice is true use the text box, so
                        // only they write here; other question types save the loaded answers
                        // unchanged.
                        if (question.isMultipleChoice()) {
                            try {
                                // Non-blank text is stored under the question id as answer_text
                                // with an empty options array. Blank text removes any earlier
                                // entry, so clearing the box clears the stored answer.
                                if (StringUtils.isNotBlank(answerEdit.getText().toString())) {
                                    JSONObject answer = new JsonBuilder()
                                            .put("answer_text", answerEdit.getText().toString())
                                            .put("options", new JSONArray())
                                            .build();
                                    answers.put(question.getId(), answer);
                                } else {
                                    if (answers.has(question.getId())) {
                                        answers.remove(question.getId());
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSONException is rethrown unchecked so that the failure stops
                                // the save instead of being ignored.
                                throw new RuntimeException(e);
                            }
                        }

                        // The record keeps the attempt's start_time and the full answers object
                        // for every question. It has no is_complete or end_time; only
                        // submitAssessment in the parent sets those.
                        JSONObject attemptData = new JsonBuilder()
                                .put("assessment_id", assessment.getIdentity())
                                .put("start_time", attempt.getStartTime())
                                .put("assessment_answers", answers)
                                .build();

                        AssessmentAttempt response = new AssessmentAttempt(attemptData);
                        dataStore.save(response);
                    }
                }
            });
        }

        return false;
    }

    /**
     * A new service is built on every call, so each read returns the currently stored attempt,
     * including answers saved by other pages.
     */
    private AssessmentAttempt loadAnswers() {
        AssessmentResultsService dataStore = new AssessmentResultsService(getActivity(), featureId, level);
        AssessmentAttempt attempt = dataStore.getOrCreateResult(assessment.getIdentity());
        return attempt;
    }

    private void bindQuestion() {
        correctAnswerContainer.setVisibility(View.GONE);
        // The position is zero-based, so it is shifted by one for display; position 0 of 5
        // questions shows "1 of 5".
        questionNumberView.setText(String.valueOf(position + 1) + " of " + assessment.getQuestionCount());
        correctAnswerLabel.setText(strings.getString("assessment.labels.correct_answer"));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Rating questions use a grid with 3 columns when there are at most 3 options and 2
        // columns otherwise; 4 options therefore form a 2×2 grid. Every other type keeps the
        // vertical list.
        if (question.isRatingQuestion()) {
            if (question.getOptions().size() <= 3) {
                layoutManager = new GridLayoutManager(getActivity(), 3);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2);
            }
        }


        if (StringUtils.isNotBlank(question.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            Picasso.get().load(question.getImageUrl()).into(contentImage);
        } else {
            contentImage.setVisibility(View.GONE);
        }

        questionView.setText(question.getQuestion());

        if (StringUtils.isNotBlank(question.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            Picasso.get().load(question.getImageUrl()).into(contentImage);
        } else {
            contentImage.setVisibility(View.GONE);
        }

        if (question.isMultipleChoice()) {
            answerEdit.setVisibility(View.VISIBLE);
            optionsView.setVisibility(View.GONE);
            questionTypeView.setText(strings.getString("assessment.labels.text"));

            // For a text question, the correct answer is only revealed after the assessment closes
            // and when the assessment allows it. It is the text of the first option.
            if (assessment.isClosed() && assessment.showCorrectAnswers()) {
                correctAnswerContainer.setVisibility(View.VISIBLE);
                correctAnswerView.setText(question.getOptions().get(0).getOption().toString());
            }

        } else {
            if (question.isTextQuestion()) {
                questionTypeView.setText(strings.getString("assessment.labels.single_select"));
            } else if (question.isSingleChoice()) {
                questionTypeView.setText(strings.getString("assessment.labels.multi_select"));
            }

            // Option-based questions hide the text box and show the options list, driven by an
            // AssessmentOptionAdapter built for this assessment and question.
            answerEdit.setVisibility(View.GONE);
            optionsAdapter = new AssessmentOptionAdapter(getActivity(), level, featureId, assessment, question);
            optionsView.setVisibility(View.VISIBLE);
            optionsView.setLayoutManager(layoutManager);
            optionsView.setHasFixedSize(true);
            optionsView.setAdapter(newAdapter(optionsAdapter));
        }

        // Pre-filling only happens for a logged-in user. A blank stored answer leaves the box as
        // it is.
        if (LoginGuard.isLoggedIn(getActivity(), level)) {
            AssessmentAttempt attempt = loadAnswers();
            if (attempt != null) {
                String answer = attempt.getAnswer(question.getId()).getAnswerText();
                if (StringUtils.isNotBlank(answer)) {
                    answerEdit.setText(answer);
                }
            }
        }

    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        // The card colours cover the question, number and correct-answer texts. The type label is
        // coloured separately against the gradient below.
        palette.applyCardAndTexts(questionContainer, Arrays.asList(questionView, questionNumberView, correctAnswerView), new ArrayList<>());
        questionTypeContainer.setBackgroundColor(palette.fallbackColor9());
        palette.applyBorderedSurfaces(Arrays.asList(answerEdit));
        helpButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.help, palette.textOnCardColor()));
        palette.applyGradientWithTexts(getView(), Arrays.asList(questionTypeView), new ArrayList<>());
        correctAnswerBadge.setBackgroundColor(palette.secondaryColor());
        correctAnswerLabel.setTextColor(palette.textOnSecondaryColor());
    }

    /**
     * Everything comes from the arguments, so the question is bound and the progress indicator
     * hidden straight away.
     */
    @Override
    protected void bindContent() {
        bindQuestion();
        hideProgress();
    }

    @Override
    public void onProgressHidden() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assessment_question;
    }
}
