/*
 * Hosts an AlbumFragment in a modal screen. onCreate reads the album JSON and feature id from the
 * intent extras and installs the fragment with the same keys plus the activity's level. onResume
 * then asks the fragment to load. The modal header shows the album title, the action button is
 * hidden, and closing finishes the activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Gallery2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class AlbumModalActivity extends ModalActivity {

    private Gallery2 album;
    private String featureId;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // These extras are the ones AlbumThumbnailAdapter puts in its intent when a thumbnail is
        // tapped.
        album = new Gallery2(JsonParser.parse(extras.getString("album")));
        featureId = extras.getString("feature_id");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Kept in a field so that onResume can call load on the same instance that was committed
        // here.
        fragment = createFragment();
        ft.replace(R.id.fragment_container, fragment).commit();

        hideActionButton();

    }

    private StarterFragment createFragment() {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("level", level);
        bundle.putString("album", album.toString());
        bundle.putString("feature_id", featureId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so the fragment reloads
        // each time the modal comes back into view.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        // Called after finish so that the custom animations replace the default exit transition.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return album.getTitle();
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
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }
}
