/*
 * Modal screen that hosts ChallengeTaskQuizFragment for one challenge task. onCreate turns the
 * JSON extras into models, uses the task title as the header, hides the action button, and puts
 * the quiz fragment into fragment_container with the task, challenge, feature id and level as
 * arguments. The fragment's load runs on every onResume, not only the first. close finishes the
 * activity with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges.quiz;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ChallengeTaskQuizModalActivity extends ModalActivity {


    private ChallengeTask challengeTask;
    private Challenge challenge;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        this.challengeTask = new ChallengeTask(JsonParser.parse(extras.getString("challenge_task")));
        this.challenge = new Challenge(JsonParser.parse(extras.getString("challenge")));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    private StarterFragment createFragment() {
        ChallengeTaskQuizFragment f = new ChallengeTaskQuizFragment();
        Bundle bundle = new Bundle();
        // These keys must match what ChallengeTaskQuizFragment reads in onCreate. That fragment
        // hands the feature id, challenge and task on to QuizPagerAdapter.
        bundle.putParcelable("level", level);
        bundle.putString("challenge_task", challengeTask.toString());
        bundle.putString("challenge", challenge.toString());
        bundle.putString("feature_id", extras.getString("feature_id"));
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is set in onCreate, which precedes every onResume.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(
                com.facebook.R.anim.abc_fade_in,
                R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return challengeTask.getTitle();
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void setupViews() {

    }
}
