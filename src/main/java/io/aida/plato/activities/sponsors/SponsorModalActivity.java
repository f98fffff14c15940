/*
 * Hosts SponsorFragment in a modal for a single sponsor. onCreate parses the sponsor from the
 * "sponsor" intent extra and passes the level and the same JSON text on to the fragment's
 * arguments. The header title is the sponsor's name, and each resume calls load on the fragment.
 * Closing finishes the activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.sponsors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Sponsor;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class SponsorModalActivity extends ModalActivity {

    private StarterFragment fragment;
    private Sponsor sponsor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The sponsor must be parsed before createFragment, which writes it back to text for the
        // fragment.
        sponsor = new Sponsor(JsonParser.parse(extras.getString("sponsor")));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        // replace swaps out any fragment already in the container.
        transaction.replace(R.id.fragment_container, fragment).commit();
        hideActionButton();
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    private StarterFragment createFragment() {
        SponsorFragment fragment = new SponsorFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("level", level);
        bundle.putString("sponsor", sponsor.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is set in onCreate, which always runs before onResume, so each resume reloads
        // the fragment.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getHeaderTitle() {
        return sponsor.getName();
    }

    @Override
    protected void onActionClick() {
        // The action button is hidden in onCreate.
        enableAction();
    }
}
