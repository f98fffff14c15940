/*
 * Modal screen hosting the notes fragment for one session. It copies the session, feature id and
 * level from its launching intent into the fragment's arguments. The fragment is reloaded on every
 * resume and also receives activity results. The header title comes from the "title" extra.
 */
package io.aida.plato.activities.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.organisation.R;

public class SessionNotesModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private Bundle extras2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because both createFragment and getHeaderTitle read it after onCreate.
        extras2 = getIntent().getExtras();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager may already hold the fragment; a new one is built
        // only when none is found, so no duplicate gets added.
        fragment = (StarterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            transaction.replace(R.id.fragment_container, fragment).commit();
        }
        hideActionButton();
    }

    private StarterFragment createFragment() {
        NotesFragment notesFragment = new NotesFragment();
        Bundle bundle = new Bundle();
        // level is read from the ModalActivity base class.
        bundle.putParcelable("level", level);
        bundle.putString("session",extras2.getString("session"));
        bundle.putString("feature_id",extras2.getString("feature_id"));
        notesFragment.setArguments(bundle);
        return notesFragment;
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches of onCreate set fragment, so it is non-null here, and the notes load again
        // each time the screen comes back to the front.
        fragment.load();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void close() {
        finish();
        // Closing pairs a fade-in of the screen beneath with a top-to-bottom exit of this one.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return extras2.getString("title");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the fragment by hand so it can handle requests it started.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }
}
