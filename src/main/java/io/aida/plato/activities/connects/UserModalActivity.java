/*
 * Modal screen that shows one user's profile. It passes the organisation level and the "user"
 * intent extra to a UserProfileFragment, commits it into the container, and reloads it on every
 * resume. The header action button is hidden, and a click on it only re-enables the action.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class UserModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private Bundle intentExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because createUserFragment reads the "user" extra from it after this
        // point.
        intentExtras = getIntent().getExtras();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createUserFragment();
        transaction.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    private StarterFragment createUserFragment() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("user", intentExtras.getString("user"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so returning to this screen reloads the profile fragment.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    /**
     * The header title is a fixed localized label, not the user's name.
     */
    @Override
    protected String getHeaderTitle() {
        return strings.getString("profile.action");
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
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }
}
