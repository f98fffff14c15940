/*
 * Modal screen that hosts PostCommentsFragment for a single item. It reads type, identity and
 * feature_id from the launching intent, together with the post and the votable flag, and passes
 * them on as fragment arguments along with the level from ModalActivity. The fragment is loaded
 * again on every resume. Closing the screen finishes the activity with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ForumCommentsModalActivity extends ModalActivity {

    private StarterFragment commentsFragment;
    private String identity;
    private String featureId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only type, identity and feature_id are copied into fields here. createFragment reads
        // post and votable from the inherited extras.
        Bundle extras = getIntent().getExtras();
        type = extras.getString("type");
        identity = extras.getString("identity");
        featureId = extras.getString("feature_id");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        commentsFragment = createFragment();
        // createFragment also assigns commentsFragment itself, so the field is set before
        // replace() uses it.
        transaction.replace(R.id.fragment_container, commentsFragment).commit();

        hideActionButton();
    }

    private StarterFragment createFragment() {
        commentsFragment = new PostCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("level", level);
        bundle.putString("post", extras.getString("post"));
        bundle.putString("identity", identity);
        bundle.putString("type", type);
        bundle.putString("feature_id", featureId);
        // votable defaults to false when the launcher omits it, which leaves comment voting turned
        // off.
        bundle.putBoolean("votable", extras.getBoolean("votable", false));
        commentsFragment.setArguments(bundle);
        return commentsFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so the comments are
        // fetched again each time.
        commentsFragment.load();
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
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return strings.getString("comments.action");
    }

    @Override
    protected void onActionClick() {
        // The action button is hidden in onCreate, so this handler only matters if the base class
        // shows the button again.
        enableAction();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
