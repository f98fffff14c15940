/*
 * Shows a single location in a LocationFragment inside a modal screen. onCreate parses the
 * location JSON from the intent, then passes the level and the location's JSON string to the
 * fragment as arguments. The location's name becomes the header title. onResume calls load on the
 * fragment each time, and close finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.event_calendars.LocationFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Location2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class LocationModalActivity extends ModalActivity {

    private Location2 location;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Parsed before createFragment runs, because createFragment reads location.
        this.location = new Location2(JsonParser.parse(args.getString("location")));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(R.id.fragment_container,fragment).commit();
        // This screen has no action button.
        hideActionButton();
    }

    private StarterFragment createFragment() {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putParcelable("level",level);
        args.putString("location", location.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the fragment every time the screen returns.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in,R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActionClick() { enableAction(); }

    @Override
    protected String getHeaderTitle() { return location.getName(); }

    @Override
    public void refresh() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

}
