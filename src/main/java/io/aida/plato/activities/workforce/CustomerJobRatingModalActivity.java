/*
 * Shows a JobRatingFragment in the shared modal layout under the header "Rate", with no action
 * button. onCreate keeps the launch extras and builds the fragment with the level and with the
 * feature id, job and job id passed through from them. It places the fragment in
 * fragment_container and hides the action button. onResume then calls the fragment's load.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CustomerJobRatingModalActivity extends ModalActivity {

    private Bundle extras;
    private StarterFragment jobFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        jobFragment = createFragment();
        transaction.replace(R.id.fragment_container, jobFragment).commit();
        hideActionButton();
    }

    private StarterFragment createFragment() {
        StarterFragment fragment = new JobRatingFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        // job and job_id are forwarded as they came and may be null. The fragment uses job when it
        // is non-empty and otherwise falls back to job_id.
        args.putString("feature_id", extras.getString("feature_id"));
        args.putString("job", extras.getString("job"));
        args.putString("job_id", extras.getString("job_id"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen loads the fragment
        // again.
        jobFragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return "Rate";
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
