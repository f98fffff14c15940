/*
 * Hosts LanguageSelectionFragment inside the feature_modal layout. The close button, action button
 * and toolbar are hidden, leaving the fragment's apply button as the visible way to continue. The
 * fragment gets this activity's level as its "level" argument and is told to load on every resume.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class LanguageSelectionModalActivity extends ModalActivity {


    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        // replace, not add, keeps a single fragment in the container if onCreate runs again after
        // recreation.
        ft.replace(R.id.fragment_container, fragment).commit();

        hideCloseButton();
        hideActionButton();
        hideToolbar();


    }


    private LanguageSelectionFragment createFragment(){

        LanguageSelectionFragment fragment = new LanguageSelectionFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);

        fragment.setArguments(args);

        return fragment;

    }
    @Override
    protected void onResume() {
        super.onResume();

        // Loading on resume means coming back to this screen refills the list, along with the
        // saved selection it starts from.
        fragment.load();
    }

    @Override
    protected void close() {

        finish();
        // Set right after finish so that finish uses the fade-in and top-to-bottom exit
        // animations.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected void onActionClick() {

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
