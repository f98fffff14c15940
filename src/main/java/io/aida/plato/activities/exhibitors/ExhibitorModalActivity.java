/*
 * Hosts ExhibitorFragment in a modal screen. onCreate reads the exhibitor JSON and feature id from
 * the intent extras, builds the fragment from them and the inherited level, and places it in the
 * fragment container. onResume asks the fragment to load each time the activity resumes. The
 * header shows the exhibitor's sort name, and closing plays a fade-in with a top-to-bottom exit.
 */
package io.aida.plato.activities.exhibitors;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Exhibitor;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class ExhibitorModalActivity extends ModalActivity {

    private StarterFragment contentFragment;
    private Exhibitor exhibitor;
    private String featureId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args  = getIntent().getExtras();


        
        // The exhibitor is parsed here as well as in the fragment because getHeaderTitle needs its
        // sort name.
        exhibitor = new Exhibitor(JsonParser.parse(args.getString("exhibitor")));
        featureId = args.getString("feature_id");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        contentFragment = createFragment();
        transaction.replace(R.id.fragment_container, contentFragment).commit();

        hideActionButton();
    }

    private StarterFragment createFragment() {
        StarterFragment fragment = new ExhibitorFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        // The exhibitor is passed in its toString form, which ExhibitorFragment hands back to
        // JsonParser.
        args.putString("exhibitor", exhibitor.toString());
        args.putString("feature_id", featureId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // load runs on every resume and relies on onCreate having already created the fragment.
        contentFragment.load();
    }

    @Override
    public void setupData() {
    }

    @Override
    public void setupViews() {

    }

    @Override
    protected void close() {
        finish();
        // The transition override comes right after finish so that it applies to this closing
        // animation.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getHeaderTitle() {
        return exhibitor.getSortName();
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }
}
