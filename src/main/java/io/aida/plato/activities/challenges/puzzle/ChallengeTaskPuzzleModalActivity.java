/*
 * Hosts the puzzle task in a PuzzleFragment. onCreate parses the task and challenge from intent
 * extras, passes them on as fragment arguments and places the fragment into the fragment
 * container. onResume calls the fragment's load each time the activity comes to the front, and
 * this activity's own view hooks stay empty because the fragment draws all the content.
 */
package io.aida.plato.activities.challenges.puzzle;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.app.R;

public class ChallengeTaskPuzzleModalActivity extends ModalActivity {

    private ChallengeTask challengeTask;
    private Challenge challenge;
    private StarterFragment fragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        challengeTask = new ChallengeTask(JsonParser.parse(extras.getString("challenge_task")));
        challenge = new Challenge(JsonParser.parse(extras.getString("challenge")));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        fragment = createFragment();
        // commit is asynchronous, but fragment is assigned before it, so onResume always finds a
        // fragment to call load on.
        ft.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    private StarterFragment createFragment() {
        StarterFragment fragment = new PuzzleFragment();
        Bundle args = new Bundle();

        // Task and challenge are passed as their toString output, which PuzzleFragment parses
        // again with JsonParser; level and feature_id are forwarded unchanged.
        args.putParcelable("level", level);
        args.putString("challenge_task", challengeTask.toString());
        args.putString("challenge", challenge.toString());
        args.putString("feature_id", extras.getString("feature_id"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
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
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
