/*
 * Modal host for PresentationSlideFragment. It copies presentation, slide_position, feature_id and
 * level from its own intent into the fragment's arguments, and titles the header with the
 * feature's name. The fragment is told to load on every onResume, and resumeFragment and
 * pauseFragment hide and show the toolbar.
 */
package io.aida.plato.activities.presentations;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Feature;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class SlidesModalActivity extends ModalActivity {
    private StarterFragment fragment;
    private Feature featureData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        // The fragment is created and committed before featureData is looked up; getHeaderTitle
        // depends on featureData being set.
        fragmentTransaction.replace(R.id.fragment_container, fragment).commit();
        String featureId = getIntent().getExtras().getString("feature_id");
        featureData = level.createStore(this).current().getFeatures().findById(featureId);
        hideActionButton();
    }

    private StarterFragment createFragment() {
        PresentationSlideFragment fragment = new PresentationSlideFragment();
        Bundle data = new Bundle();
        data.putParcelable("level", level);
        data.putString("presentation", getIntent().getExtras().getString("presentation"));
        // getInt returns 0 when the extra is absent. PresentationFragment's start button passes no
        // slide_position, so the slides open at position 0.
        data.putInt("slide_position", getIntent().getExtras().getInt("slide_position"));
        data.putString("feature_id", getIntent().getExtras().getString("feature_id"));
        fragment.setArguments(data);
        return fragment;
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
    protected void onResume() {
        super.onResume();
        // load runs on every resume, not only on first creation.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        // Closing finishes the activity with a fade-in and a top-to-bottom exit animation.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    protected String getHeaderTitle() {
        return featureData.getName();
    }


    public void resumeFragment() {
        // Called from outside this class, resumeFragment hides the toolbar and pauseFragment shows
        // it again.
        hideToolbar();
    }

    public void pauseFragment() {
        showToolbar();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
