/*
 * Hosts the take-photo fragment on a modal screen for one challenge task. It reads the task and
 * challenge JSON from the intent extras and places the fragment in the container with those, the
 * level and the feature id as arguments. It loads the fragment on every resume and passes activity
 * results down to it, which the fragment needs because the crop screen reports back to this
 * activity.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.app.R;

public class ChallengeTaskTakePhotoModalActivity extends ModalActivity {

    private ChallengeTask challengeTask;
    private Challenge challenge;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        challengeTask = new ChallengeTask(JsonParser.parse(bundle.getString("challenge_task")));
        challenge = new Challenge(JsonParser.parse(bundle.getString("challenge")));

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    private StarterFragment createFragment() {
        ChallengeTaskTakePhotoFragment fragment = new ChallengeTaskTakePhotoFragment();
        Bundle args = new Bundle();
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
        // Runs on each resume, including the return from the camera and crop screens.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        // Closing plays a fade-in together with a top-to-bottom exit animation.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment gets the result before the base class handles it.
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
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

    @Override
    public void refresh() {

    }

    @Override
    protected String getHeaderTitle() {
        // The header shows the task's title.
        return challengeTask.getTitle();
    }

    @Override
    protected void onActionClick() {
        // A click on the action button only calls enableAction; the button is hidden at creation.
        enableAction();
    }


}
