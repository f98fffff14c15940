/*
 * Modal screen that hosts AddContactFragment. onCreate builds the fragment from the level and the
 * feature_id and contact extras, puts it into the fragment container and hides the action button,
 * and every onResume asks the fragment to load.
 */
package io.aida.plato.activities.my_contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class AddContactModalActivity extends ModalActivity {

    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getIntent().getExtras();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        this.fragment = createFragment();
        transaction.replace(R.id.fragment_container, this.fragment).commit();
        hideActionButton();
    }


    private StarterFragment createFragment() {
        StarterFragment fragment = new AddContactFragment();
        Bundle bundle = new Bundle();
        // level and extras are fields inherited from ModalActivity; contact is the toString form
        // that ContactAdapter sends.
        bundle.putParcelable("level", level);
        bundle.putString("feature_id", this.extras.getString("feature_id"));
        bundle.putString("contact", this.extras.getString("contact"));

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate always runs before onResume, so the fragment is already set here; load runs
        // again each time the screen comes back.
        this.fragment.load();
    }

    @Override
    protected void close() {
        finish();
        // Called after finish so that the fade-in and top-to-bottom exit animations replace the
        // default transition.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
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
    protected void onActionClick() {
        enableAction();
    }



    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getHeaderTitle() {
        return "";
    }
}
