/*
 * Hosts a BlogPostFragment for a single blog post inside a modal screen. onCreate swaps the
 * fragment into the container and passes on the level, blog JSON and feature id from this
 * activity's own intent. It then looks up the Feature by id in the level's store, and that
 * feature's name is used as the header title. onResume calls load on the fragment each time the
 * screen returns. close finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Feature;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class BlogModalActivity extends ModalActivity {

    private Feature feature;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(R.id.fragment_container,fragment).commit();

        String featureId = getIntent().getExtras().getString("feature_id");
        // getHeaderTitle reads this feature's name, so this lookup sets the header.
        feature = level.createStore(this).current().getFeatures().findById(featureId);

        // This screen has no action button.
        hideActionButton();
    }

    private StarterFragment createFragment() {

        BlogPostFragment fragment = new BlogPostFragment();

        Bundle args = new Bundle();
        args.putParcelable("level",level);
        // The blog is forwarded unchanged as the JSON string that the list put in the intent.
        args.putString("blog", getIntent().getExtras().getString("blog"));
        args.putString("feature_id",getIntent().getExtras().getString("feature_id"));
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the post is reloaded whenever the user comes back to it.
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
    protected String getHeaderTitle() { return feature.getName(); }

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
