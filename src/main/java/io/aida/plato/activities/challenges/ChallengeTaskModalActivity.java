/*
 * Full-screen modal that shows one challenge task by hosting ChallengeTaskFragment. onCreate reads
 * the task and its challenge as JSON strings from the intent extras and parses them into models.
 * It then puts a newly built fragment into the fragment container and passes the same data on as
 * string arguments. Each time the activity resumes it asks the fragment to load, so the task is
 * shown fresh after returning from other screens.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class ChallengeTaskModalActivity extends ModalActivity {

    private ChallengeTask challengeTask;
    private StarterFragment fragment;
    private Challenge challenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Both extras must be present; ChallengeTasksAdapter fills them with the JSON text from
        // task.toString() and challenge.toString().
        challengeTask = new ChallengeTask(JsonParser.parse(extras.getString("challenge_task")));
        challenge = new Challenge(JsonParser.parse(extras.getString("challenge")));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Built only after both models are parsed, because createFragment turns them back into
        // strings for the fragment's arguments.
        fragment = createFragment();

        fragmentTransaction
                .replace(R.id.fragment_container, fragment)
                .commit();

        // This modal has no use for the header's action button.
        hideActionButton();
    }

    private StarterFragment createFragment() {
        StarterFragment fragment = new ChallengeTaskFragment();

        Bundle arguments = new Bundle();

        arguments.putParcelable("level", level);
        // The models travel as strings and the fragment parses them again.
        arguments.putString("challenge_task", challengeTask.toString());
        arguments.putString("challenge", challenge.toString());
        arguments.putString("feature_id", extras.getString("feature_id"));

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is assigned in onCreate, which runs before every onResume.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        // Called right after finish, so these animations replace the default exit transition.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in,R.anim.top_to_bottom_exit);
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
    public void refresh() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }
}
