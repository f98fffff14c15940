/*
 * Hosts a LikesListFragment in a modal screen. onCreate reads type, identity and feature_id from
 * the intent, installs the fragment in fragment_container and hides the action button. onResume
 * calls load on the fragment every time the screen comes back to the front.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class LikesModalActivity extends ModalActivity {
    private StarterFragment fragment;
    private String type;
    private String identity;
    private String featureId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        type = data.getString("type");
        identity = data.getString("identity");
        featureId = data.getString("feature_id");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    /**
     * The fragment gets the inherited level plus the three intent strings; unlike the comments
     * modal, no votable flag is passed.
     */
    private StarterFragment createFragment() {
        fragment = new LikesListFragment();
        Bundle data = new Bundle();
        data.putParcelable("level", level);
        data.putString("identity", identity);
        data.putString("type", type);
        data.putString("feature_id", featureId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.load();
    }

    /**
     * Uses the fade-in and top-to-bottom exit animations when closing.
     */
    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return strings.getString("likes.action");
    }

    /**
     * The action only re-enables itself.
     */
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
