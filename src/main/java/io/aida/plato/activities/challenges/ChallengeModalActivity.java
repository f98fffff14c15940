/*
 * Hosts one challenge in a modal screen. It rebuilds the challenge from the JSON string in the
 * launching intent's "challenge" extra and places a ChallengeTasksFragment in the fragment
 * container. It reloads that fragment each time the screen resumes. The challenge it parsed in
 * onCreate supplies the header title.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Challenge;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class ChallengeModalActivity extends ModalActivity {

    private Challenge challenge;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle savedBundle = getIntent().getExtras();

        // The intent must carry a "challenge" extra. It is parsed before the fragment is built
        // because createFragment serialises it back into the fragment's arguments.
        String data = savedBundle.getString("challenge");

        JSONObject result = JsonParser.parse(data);

        challenge = new Challenge(result);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is kept in a field so that onResume can call load on it. onCreate always
        // runs before onResume, so the field is set by then.
        fragment = createFragment();
        transaction.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    /**
     * Builds the tasks fragment with the "level", "challenge" and "feature_id" arguments. The
     * level and extras come from inherited state, not from this method.
     */
    private StarterFragment createFragment() {
        StarterFragment fragment = new ChallengeTasksFragment();
        Bundle data = new Bundle();
        data.putParcelable("level", level);
        data.putString("challenge",  challenge.toString());
        data.putString("feature_id", extras.getString("feature_id"));
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.load();
    }

    @Override
    protected void close() {
        // overridePendingTransition is called right after finish so that the custom fade and
        // slide-down animation replaces the default exit animation.
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return challenge.getTitle();
    }

    @Override
    protected void onActionClick() {
        // Delegates to the inherited enableAction.
        enableAction();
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
}
