/*
 * Hosts a MarketplaceFragment as a modal titled "Search", with the level as the fragment's only
 * argument. The fragment is created and placed in onCreate, loaded in every onResume, and receives
 * every activity result this activity gets. Closing plays the fade and top-to-bottom exit
 * animation.
 */
package io.aida.plato.activities.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.app.R;

public class CompaniesSearchModalActivity extends ModalActivity {

    /**
     * One instance for the activity's lifetime, shared by onResume and onActivityResult.
     */
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        fragment = createFragment();
        // replace swaps out any fragment already in fragment_container, so only this one is shown.
        transaction.replace(R.id.fragment_container, fragment).commit();

        hideActionButton();
    }

    private StarterFragment createFragment() {

        StarterFragment fragment = new MarketplaceFragment();

        Bundle b = new Bundle();
        b.putParcelable("level", level);
        fragment.setArguments(b);
        return fragment;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again each time the modal returns to the foreground, so the
        // fragment may load more than once.
        fragment.load();
    }

    @Override
    protected String getHeaderTitle() {
        return "Search";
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
        // Android honours the override only when it follows finish directly.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the fragment sees every result, whatever its request code.
        this.fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
