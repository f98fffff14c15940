/*
 * Hosts a CustomerJobFragment inside the shared modal layout and offers a dial action for the
 * feature's support phone. onCreate reads the feature id from the launch extras, looks up that
 * feature's config through OrganisationService and wraps it in a WorkforceConfig. When no support
 * phone is set, it hides the action button. It then builds the fragment with the level, feature
 * id, item and item id copied from the extras and puts it in fragment_container. onResume calls
 * the fragment's load each time the activity returns to the foreground.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Feature;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.StringUtils;

public class CustomerJobModalActivity extends ModalActivity {

    /**
     * Config of the current feature, read again on each action click to build the dial number.
     */
    private WorkforceConfig phone;

    private Bundle extras;
    private String featureId;
    private StarterFragment jobFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // The feature lookup below depends on this id, and getExtras must return a bundle or this
        // line throws.
        featureId = extras.getString("feature_id");
        Feature feature = new OrganisationService(this, level).current().getFeatureById(featureId);
        phone = new WorkforceConfig(feature.getConfig());

        // No support phone configured: there is nothing to call
        if (StringUtils.isEmpty(phone.getSupportPhone())) {
            hideActionButton();
        }

        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        jobFragment = createFragment();
        transaction.replace(R.id.fragment_container, jobFragment).commit();
    }

    private StarterFragment createFragment() {
        StarterFragment fragment = new CustomerJobFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", featureId);
        args.putString("item", extras.getString("item"));
        args.putString("item_id", extras.getString("item_id"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // jobFragment is assigned in onCreate, which always runs before onResume, so it is set
        // here.
        jobFragment.load();
    }

    @Override
    protected void close() {
        finish();
        // Called right after finish, so this exit uses these enter and exit animations instead of
        // the default transition.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return "Job";
    }

    @Override
    protected void onActionClick() {
        // Opens the dialer with the number filled in. For example, a support phone of 12345 gives
        // the URI tel:12345. ACTION_DIAL only prefills the number and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getSupportPhone()));
        startActivity(intent);
        enableAction();
    }

    @Override
    protected int getActionIconRes() {
        return R.drawable.notification_phone;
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
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

}
