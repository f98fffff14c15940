/*
 * Runs a challenge-task quiz as a pager of question pages with previous and next buttons, ending
 * in a confirmed submission. bindContent builds a QuizPagerAdapter over the task's questions and
 * sets the labels for page 0. The next button first asks the current
 * ChallengeTaskQuizQuestionFragment to store its answer, then either advances or, on the last
 * page, asks for confirmation. Confirming reads the stored answers back through
 * ChallengeTaskAnswerRepository, saves them marked complete, posts a PostEvent on the default
 * EventBus and finishes the activity.
 */
package io.aida.plato.activities.challenges.quiz;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class ChallengeTaskQuizFragment extends StarterFragment {

    private String featureId;
    private Challenge challenge;
    private ChallengeTask challengeTask;
    protected StringResolver translator;
    private ViewPager questionsPager;
    private RelativeLayout nextContainer, previousContainer;
    private QuizPagerAdapter pagerAdapter;
    private ImageView nextIcon, previousIcon;
    private TextView finishLabel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        featureId = bundle.getString("feature_id");
        translator = new StringResolver(getActivity(), level);
        this.challengeTask = new ChallengeTask(JsonParser.parse(bundle.getString("challenge_task")));
        this.challenge = new Challenge(JsonParser.parse(bundle.getString("challenge")));
    }

    @Override
    public void setupViews() {
        questionsPager = (ViewPager)getView().findViewById(R.id.assessment_questions_pager);
        nextIcon = (ImageView)getView().findViewById(R.id.next);
        previousIcon = (ImageView)getView().findViewById(R.id.previous);
        previousContainer = (RelativeLayout)getView().findViewById(R.id.previous_container);
        previousContainer.setVisibility(View.GONE);
        nextContainer = (RelativeLayout)getView().findViewById(R.id.next_container);
        finishLabel = (TextView)getView().findViewById(R.id.finish);
    }

    @Override
    public void setupData() {

        nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentPage = questionsPager.getCurrentItem();
                // The last page is index questionCount - 1. With 3 questions, a click on page 2
                // opens the finish dialog, while clicks on pages 0 and 1 advance.
                boolean finish = currentPage == (challengeTask.getQuestionCount() - 1);
                ChallengeTaskQuizQuestionFragment questionFragment = pagerAdapter.getFragment(currentPage);
                // The current page's answer is stored before branching, so the last question's
                // answer is written before submitAssessment can read it.
                questionFragment.submitAnswer();

                if (finish) {
                    AlertDialog.Builder finishDialog = new AlertDialog.Builder(getActivity());

                    finishDialog.setMessage(translator.getString("quiz_task.message.finish"));
                    finishDialog.setPositiveButton(translator.getString("quiz_task.labels.submit"),
                            (dialog, id) -> {
                                submitAssessment();
                            });

                    // Cancel only dismisses the dialog; the user stays on the last page and can
                    // press next again.
                    finishDialog.setNegativeButton(translator.getString("quiz_task.labels.cancel"),
                            (dialog, id) -> {

                            });
                    finishDialog.create().show();

                } else {
                    // The pre-increment moves the local index too, so updateNavigation receives
                    // the new page number.
                    questionsPager.setCurrentItem(++currentPage);
                    updateNavigation(currentPage);
                }
            }
        });

        previousContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPage = questionsPager.getCurrentItem();
                // Pre-decrement, so the labels are computed for the page being moved to.
                questionsPager.setCurrentItem(--currentPage);
                updateNavigation(currentPage);
            }
        });


    }

    /**
     * A new repository is built for each submission, with the same feature, challenge and level
     * scope that the question pages use. It therefore reads the answers they saved under this
     * task's id.
     */
    private void submitAssessment() {
        ChallengeTaskAnswerRepository answerSubmitter = new ChallengeTaskAnswerRepository(getActivity(),featureId, challenge.getId(), level);
        TaskSubmission mySubmission = answerSubmitter.getTaskAnswer(challengeTask.getId());
        JSONObject answerObj = new JsonBuilder()
                .put("challenge_task_id", challengeTask.getId())
                .put("assessment_answers", mySubmission.getAssessmentAnswers())
                .put("timestamp", new Date().getTime() / 1000).put("is_complete", true).build();
        TaskSubmission answer = new TaskSubmission(answerObj);
        answerSubmitter.save(answer);
        // Subscribers receive the task as JSON text together with the type string "ChallengeTask".
        EventBus.getDefault().post(new PostEvent(challengeTask.toString(), "ChallengeTask"));
        getActivity().finish();
    }


    /**
     * Resets both buttons to full opacity and the label to next, then applies the page-specific
     * changes, so moving away from a page drops its dimming or finish label. With 3 questions,
     * page 0 dims previous to half opacity, page 1 shows plain next, and page 2 shows finish. With
     * 1 question, page 0 is both first and last, so previous is dimmed and the label reads finish.
     */
    private void updateNavigation(int currentPage) {
        int totalPages = challengeTask.getQuestionCount();
        nextContainer.setAlpha(1.0f);
        previousContainer.setAlpha(1.0f);
        finishLabel.setText(translator.getString("quiz_task.labels.next"));

        if (currentPage == 0) {
            previousContainer.setAlpha(0.5f);
        }
        if (currentPage == totalPages - 1) {
            finishLabel.setText(translator.getString("quiz_task.labels.finish"));
        }
    }


    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applySecondaryColor(previousContainer);
        palette.applySecondaryWithTexts(nextContainer, Arrays.asList(finishLabel), new ArrayList<>());
        nextIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_right, palette.textOnCardColor()));
        previousIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_left, palette.textOnCardColor()));

    }


    @Override
    public void onProgressHidden() {

    }

    private void setupPager() {
        // Uses the child fragment manager because the question pages are fragments nested inside
        // this one. getFragment later maps a page index back to its question fragment.
        pagerAdapter = new QuizPagerAdapter(getChildFragmentManager(), level, getActivity(),featureId, challenge,challengeTask);
        questionsPager.setAdapter(pagerAdapter);
        updateNavigation(0);
    }


    @Override
    protected void bindContent() {
        setupPager();
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_quiz;
    }
}
