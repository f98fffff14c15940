/*
 * Pages through one assessment's questions, one AssessmentQuestionFragment per page. The question
 * order is stored per assessment through AssessmentResultRepository. On first open the order is
 * taken from the question bank, shuffled if the assessment is jumbled, cut to the question count
 * and uploaded; later opens reuse the cached ids, so pages keep their order. getItem passes each
 * page's question id and the assessment JSON in arguments and records the fragment for
 * getFragment.
 */
package io.aida.plato.activities.assessment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.SurveyQuestionList;
import io.aida.plato.repository2.AssessmentResultRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssessmentPagerAdapter extends FragmentStatePagerAdapter {
    private OrganisationLevel session;
    private final Assessment assessment;

    private AssessmentResultRepository questionRepository;
    private final List<AssessmentQuestionFragment> fragments = new ArrayList<>();

    List<String> questionIds = null;
    private SurveyQuestionList questions;
    private String featureId;
    private int count;

    public AssessmentPagerAdapter(FragmentManager fm, OrganisationLevel level, Context context, String featureId, Assessment assessment) {
        super(fm);
        this.session = level;
        this.featureId = featureId;
        this.assessment = assessment;

        //get list of questions
        questions = assessment.getQuestionBank();

        questionRepository = new AssessmentResultRepository(context, featureId, level, assessment.getIdentity());
        questionIds = (List<String>)questionRepository.getCached();
        count = assessment.getQuestionCount();

        // An empty cache means no order has been stored yet. For example, a jumbled bank of 10
        // questions with a count of 5 yields the first 5 ids after shuffling.
        if (questionIds.isEmpty()) {
            if (assessment.isJumbled()) {
                questions = this.shuffleQuestions(questions);
            }

            questionIds = questions.getFirstIds(count);
            questionRepository.uploadAssessmentResults(questionIds);
        }
    }

    private SurveyQuestionList shuffleQuestions(SurveyQuestionList questions) {
        // Shuffles the given list in place and returns that same list.
        Collections.shuffle(questions);
        return questions;
    }

    @Override
    public int getCount() {
        // The page count comes from the assessment's question count, not from the size of the id
        // list.
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        AssessmentQuestionFragment questionFragment = new AssessmentQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", this.session);
        args.putString("assessment", this.assessment.toString());
        args.putString("question_id", this.questionIds.get(position));
        args.putString("feature_id", this.featureId);
        args.putInt("position", position);

        questionFragment.setArguments(args);
        questionFragment.load();

        // Pads the list with nulls so that set works for any position. Creating page 2 first gives
        // [null, null, fragment].
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, questionFragment);

        return questionFragment;
    }

    public AssessmentQuestionFragment getFragment(int position) {
        // Returns null for a position below the list's size whose page has not been created yet.
        return fragments.get(position);
    }

}
