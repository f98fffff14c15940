/*
 * Shows a whole feature in a modal. It reads only the feature_id extra, looks the feature up in
 * the level's current store and places the fragment from FeatureFragmentFactory2 in
 * fragment_container, or finishes when the feature is not found. The action button is kept only
 * for Callback fragments. Clicking it delivers through the fragment only when the fragment also
 * reports isAnimated; in every other case the action is re-enabled at once. Activity results are
 * passed on to the fragment.
 */
package io.aida.plato.activities.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.FeatureFragmentFactory2;
import io.aida.plato.model.Feature;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class FeatureModalActivity extends ModalActivity {

    private Feature item;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        String featureId = args.getString("feature_id");

        // When no feature matches the id, item is null and the else branch finishes the activity.
        item = level.createStore(this).current().getFeatureById(featureId);

        if (item != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = FeatureFragmentFactory2.createFragment(this, level, item);
            transaction.replace(R.id.fragment_container, fragment).commit();

            // A fragment that is not a Callback has no action, so the button is hidden.
            if (!(fragment instanceof Callback)) {
                hideActionButton();
            }

            setTitle(getHeaderTitle());
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // item and fragment are set together, so this check also keeps fragment from being used
        // when it was never created.
        if (item != null) {
            fragment.load();
        }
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
    protected String getHeaderTitle() {
        return item != null ? item.getName() : "";
    }

    @Override
    protected void onActionClick() {
        // Both conditions must hold. A Callback fragment that is not animated gets its action
        // re-enabled immediately, without calling deliver.
        if (fragment instanceof Callback && fragment.isAnimated()) {
            ((Callback) fragment).deliver(new ResultCallback<Object>() {
                @Override
                public void onResult(boolean success, Object restItems) {
                    enableAction();
                }
            });
        } else {
            enableAction();
        }
    }

    @Override
    protected int getActionIconRes() {
        return (fragment instanceof Callback) ? ((Callback)fragment).getCount() : -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment receives the result before the activity's own handling. fragment is null
        // only when the feature lookup failed.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
