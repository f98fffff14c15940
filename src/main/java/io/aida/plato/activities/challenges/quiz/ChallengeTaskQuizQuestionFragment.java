/*
 * Shows one quiz question inside the quiz pager and stores the typed answer for text questions.
 * onCreate rebuilds the task and challenge from the JSON arguments and finds the question by
 * question_id among the task's questions. The answer repository is scoped by feature id, challenge
 * id and level. bindContent fills in the image, question text and type label, plus either a text
 * field or a QuizOptionAdapter list, and prefills the stored text for logged-in users. The quiz
 * fragment calls submitAnswer on the visible page before moving on, which merges the field's text
 * into the stored submission's answer map.
 */
package io.aida.plato.activities.challenges.quiz;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeTaskQuizQuestionFragment extends StarterFragment {

    private String featureId;
    private Challenge challenge;
    private ChallengeTask challengeTask;
    private SurveyQuestion question;
    private QuizOptionAdapter optionsAdapter;
    private TextView questionText;
    private EditText answerEdit;
    private RecyclerView optionsList;
    private ChallengeTaskAnswerRepository assessmentService;
    private RelativeLayout correctAnswerBadge, correctAnswerContainer;
    private TextView correctAnswerLabel, correctAnswerText;
    private AspectImageView questionImage;
    protected StringResolver translator;
    private LinearLayout optionsContainer, questionContainer;
    private RelativeLayout questionTypeContainer;
    private TextView questionTypeLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        this.featureId = bundle.getString("feature_id");
        this.challengeTask = new ChallengeTask(JsonParser.parse(bundle.getString("challenge_task")));
        this.challenge = new Challenge(JsonParser.parse(bundle.getString("challenge")));
        String questionId = bundle.getString("question_id");
        // Looked up by id in the task's question list; submitAnswer, populateQuestion and the
        // option adapter all work from this question.
        this.question = challengeTask.getQuestions().findById(questionId);
        this.translator = new StringResolver(getActivity(), level);
        this.assessmentService = new ChallengeTaskAnswerRepository(getActivity(), featureId, challenge.getId(), level);
    }

    @Override
    public void setupViews() {
        questionText = (TextView)getView().findViewById(R.id.question);
        questionTypeLabel = (TextView)getView().findViewById(R.id.question_type);
        questionImage = (AspectImageView)getView().findViewById(R.id.content_image);
        optionsList = (RecyclerView)getView().findViewById(R.id.options);
        questionContainer = (LinearLayout)getView().findViewById(R.id.question_container);
        optionsContainer = (LinearLayout)getView().findViewById(R.id.options_container);
        answerEdit = (EditText)getView().findViewById(R.id.answer_edit);
        questionTypeContainer = (RelativeLayout)getView().findViewById(R.id.question_type_container);
        correctAnswerBadge = (RelativeLayout)getView().findViewById(R.id.correct_answer_badge);
        correctAnswerContainer = (RelativeLayout)getView().findViewById(R.id.correct_answer_container);
        correctAnswerLabel = (TextView)getView().findViewById(R.id.correct_answer_label);
        correctAnswerText = (TextView)getView().findViewById(R.id.correct_answer);
    }

    @Override
    public void setupData() {

    }

    /**
     * Does nothing unless the fragment is attached. Otherwise the save runs as the action passed
     * to LoginGuard.runOrPromptLogin. The returned value is false on every path.
     */
    public boolean submitAnswer() {
        if (this.isAttached()) {
            LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                @Override
                public void execute() {
                    TaskSubmission saved = collectAnswers();
                    // A submission already marked complete is left untouched, so answers stop
                    // changing once the quiz has been submitted.
                    if (!saved.isComplete()) {
                        JSONObject answers = saved.getAssessmentAnswers();
                        // Only text questions are merged here. For choice questions, the loaded
                        // answer map is saved back exactly as it was read.
                        if (question.isTextQuestion()) {
                            try {
                                // A non-blank field replaces this question's entry; typing Paris
                                // for question q1 yields {"q1": {"answer_text": "Paris",
                                // "options": []}}. A blank field deletes any earlier entry rather
                                // than storing empty text.
                                if (StringUtils.isNotBlank(answerEdit.getText().toString())) {
                                    JSONObject answerObj = new JsonBuilder()
                                            .put("answer_text", answerEdit.getText().toString())
                                            .put("options", new JSONArray()).build();
                                    answers.put(question.getId(), answerObj);
                                } else  if (answers.has(question.getId())) {
                                    answers.remove(question.getId());
                                }

                            } catch (JSONException e) {
                                // A JSON error aborts the save by propagating as an unchecked
                                // exception.
                                throw new RuntimeException(e);
                            }
                        }
                        // No is_complete flag is set, unlike in the quiz fragment's final
                        // submission; these intermediate saves carry only the task id and the
                        // answers.
                        JSONObject payload = new JsonBuilder()
                                .put("challenge_task_id", challengeTask.getId())
                                .put("assessment_answers", answers).build();
                        TaskSubmission toSave = new TaskSubmission(payload);
                        assessmentService.save(toSave);
                    }
                }
            });
        }
        return false;
    }

    /**
     * Reads the stored submission for this task from the repository; populateQuestion treats a
     * null result as no saved answers.
     */
    private TaskSubmission collectAnswers() {
        TaskSubmission taskSubmission = assessmentService.getTaskAnswer(challengeTask.getId());
        return taskSubmission;
    }

    private void populateQuestion() {
        // The correct-answer panel starts hidden, and nothing in this class shows it again.
        correctAnswerContainer.setVisibility(View.GONE);
        correctAnswerLabel.setText(translator.getString("assessment.labels.correct_answer"));
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        // Picasso shows the loading placeholder until the image arrives. A blank URL hides the
        // image view instead.
        if (StringUtils.isNotBlank(question.getImageUrl())) {
            questionImage.setVisibility(View.VISIBLE);
            Picasso.get().load(question.getImageUrl())
                    .placeholder(R.drawable.image_loading_placeholder)
                    .into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }

        questionText.setText(question.getQuestion());

        if (question.isTextQuestion()) {
            answerEdit.setVisibility(View.VISIBLE);
            optionsList.setVisibility(View.GONE);
            questionTypeLabel.setText(translator.getString("assessment.labels.text"));
        } else {
            // A choice question that is neither single nor multiple choice keeps whatever type
            // label the layout already holds.
            if (question.isSingleChoice()) {
                questionTypeLabel.setText(translator.getString("assessment.labels.single_select"));
            } else if (question.isMultipleChoice()) {
                questionTypeLabel.setText(translator.getString("assessment.labels.multi_select"));
            }
            answerEdit.setVisibility(View.GONE);
            // The adapter gets the same feature, challenge and task as this page, together with
            // the question.
            optionsAdapter = new QuizOptionAdapter(getActivity(), level, featureId, challenge, challengeTask, question);
            optionsList.setVisibility(View.VISIBLE);
            optionsList.setLayoutManager(manager);
            optionsList.setHasFixedSize(true);
            ScaleInAnimationAdapter optionsAdapterWrapper = new ScaleInAnimationAdapter(optionsAdapter);
            // The scale-in animation wrapper passes through the base class's newAdapter before
            // being set on the list.
            optionsList.setAdapter(newAdapter(optionsAdapterWrapper));
        }

        // Prefill happens only for a logged-in user, and stored text is copied only when
        // non-blank. For choice questions the field is hidden, so any text there is set but not
        // shown.
        if (LoginGuard.isLoggedIn(getActivity(), level)) {
            TaskSubmission assessmentToLoad = collectAnswers();
            if (assessmentToLoad != null) {
                String answer = assessmentToLoad.getAnswerFor(question.getId()).getAnswerText();
                if (StringUtils.isNotBlank(answer)) {
                    answerEdit.setText(answer);
                }
            }
        }
    }



    @Override
    public void refresh() {
        // With a cover, its first image becomes the page background; otherwise the palette
        // gradient is applied.
        if (this.challenge.hasCover()) {
            palette.loadBackgroundImage(getView(), (String) this.challenge.getCover().getImages().get(0));
        } else {
            palette.applyGradient(getView());
        }
        palette.applyOnBgTexts(Arrays.asList(questionText), new ArrayList<>());
        questionText.setTextColor(palette.textOnPrimaryColor());
        palette.applyCardAndTexts(optionsContainer,Arrays.asList(correctAnswerText), new ArrayList<>());
        // The type container and the correct-answer badge share the secondary colour, and their
        // labels use the text-on-primary colour.
        questionTypeContainer.setBackgroundColor(palette.secondaryColor());
        palette.applyBorderedSurfaces(Arrays.asList(answerEdit));
        correctAnswerBadge.setBackgroundColor(palette.secondaryColor());
        correctAnswerLabel.setTextColor(palette.textOnPrimaryColor());
        questionTypeLabel.setTextColor(palette.textOnPrimaryColor());
    }


    @Override
    public void onProgressHidden() {

    }

    @Override
    protected void bindContent() {
        // populateQuestion reads the views assigned in setupViews, so those must be bound before
        // this runs.
        populateQuestion();
        hideProgress();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_quiz_question;
    }
}
