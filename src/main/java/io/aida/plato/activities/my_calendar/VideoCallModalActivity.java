/*
 * Hosts a fragment from FeatureFragmentFactory.createColorFragment in a modal titled "Video Call".
 * It adds the level and the "user" and "slot_request" strings to the arguments the factory already
 * set. Like the other calendar modals here, it places the fragment in onCreate, calls load on each
 * resume, and closes with a fade and a top-to-bottom exit.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class VideoCallModalActivity extends ModalActivity {
    private String slotRequest;
    private String user;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is used directly, so the launching intent has to carry extras. Keys missing
        // from the bundle read as null strings.
        Bundle arguments = getIntent().getExtras();
        this.user = arguments.getString("user");
        this.slotRequest = arguments.getString("slot_request");

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        fragment = createFragment();
        ft.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment was set in onCreate, so it is present here. load runs on every resume, not only
        // the first.
        fragment.load();
    }

    private StarterFragment createFragment() {
        StarterFragment fragment = FeatureFragmentFactory.createColorFragment(this, level);
        // Unlike the other modals, this one starts from the factory's own argument bundle and adds
        // to it. Values the factory set stay in place unless they use one of these three keys.
        Bundle args = fragment.getArguments();
        args.putParcelable("level", level);
        args.putString("user", user);
        args.putString("slot_request", slotRequest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return "Video Call";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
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
}
