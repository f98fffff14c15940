/*
 * Supplies one quiz question fragment per page for a challenge task and keeps the fragments it
 * created, so callers can reach them by page index. Each fragment receives the level, the task and
 * challenge as JSON text, the question id, the feature id and its position as arguments.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.SurveyQuestionList;

import java.util.ArrayList;
import java.util.List;

public class QuizPagerAdapter extends FragmentStatePagerAdapter {

    private final Challenge challenge;
    private OrganisationLevel level;
    private String featureId;
    private SurveyQuestionList questions;
    private int questionCount;
    private final ChallengeTask challengeTask;
    private final List<ChallengeTaskQuizQuestionFragment> fragments = new ArrayList<ChallengeTaskQuizQuestionFragment>();


    public QuizPagerAdapter(FragmentManager fm, OrganisationLevel level, Context context, String featureId, Challenge challenge, ChallengeTask challengeTask) {
        super(fm);
        this.level = level;
        this.featureId = featureId;
        this.challenge = challenge;
        this.challengeTask = challengeTask;
        this.questions = challengeTask.getQuestions();
        this.questionCount = challengeTask.getQuestionCount();
    }

    @Override
    public int getCount() {
        // The page count comes from the task's question count, while getItem indexes
        // getQuestions() with the same positions, so the two must agree.
        return questionCount;
    }


    @Override
    public Fragment getItem(int position) {
        ChallengeTaskQuizQuestionFragment f = new ChallengeTaskQuizQuestionFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("challenge_task", challengeTask.toString());
        args.putString("challenge", challenge.toString());
        args.putString("question_id", challengeTask.getQuestions().get(position).getId());
        args.putString("feature_id", featureId);
        args.putInt("position", position);
        f.setArguments(args);

        // Each fragment starts loading as soon as it is built, before it is attached.
        f.load();
        // Pads the list with nulls so positions can be filled in any order, e.g. a first call for
        // position 2 grows an empty list to three slots and fills the last.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, f);

        return f;
    }


    /**
     * Returns null for a page whose fragment has not been built yet; an index past the list's size
     * throws.
     */
    public ChallengeTaskQuizQuestionFragment getFragment(int key) {
        return fragments.get(key);
    }

}
