/*
 * Hosts the report-selection screen in a modal. On creation it builds a ReportSelectionFragment,
 * gives it the organisation level and the feature id taken from the launching intent, and swaps it
 * into the fragment container. The fragment is asked to load each time the activity resumes.
 * Closing finishes the activity with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CustomerReportSelectionModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createFragment reads the feature id straight from this bundle, so the launching intent
        // has to carry extras before the fragment is built.
        extras = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        // replace swaps out whatever fragment already sits in the container instead of stacking
        // another on top of it.
        fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    private StarterFragment createFragment(){
        StarterFragment fragment = new ReportSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", extras.getString("feature_id"));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate assigns the fragment before onResume runs, and load is repeated on every return
        // to this screen.
        fragment.load();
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
        // The transition pair is applied right after finish so that it animates this modal's exit.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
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
    protected String getHeaderTitle() {
        return "Select Report";
    }
}
