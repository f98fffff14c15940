/*
 * Hosts an ImagesPagerFragment in a modal screen for one album, starting from a chosen gallery
 * item. onCreate parses the album and item JSON from the extras and passes both, plus the level,
 * to the fragment. The fragment is loaded on every resume. The modal action button adapts to the
 * fragment: if it implements Callback, the click is delegated to it and the icon comes from its
 * getCount; otherwise the action is simply re-enabled.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Gallery2;
import io.aida.plato.model.MediaItem;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonParser;

public class ImagesPagerModalActivity extends ModalActivity {

    private Gallery2 album;
    private MediaItem galleryItem;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        album = new Gallery2(JsonParser.parse(extras.getString("album")));
        // The gallery item marks which entry the pager is given; like the album, it is serialised
        // again with toString for the fragment arguments.
        galleryItem = new MediaItem(JsonParser.parse(extras.getString("gallery_item")));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        fragment = createFragment();
        ft.replace(R.id.fragment_container, fragment).commit();

    }

    private StarterFragment createFragment() {
        ImagesPagerFragment fragment = new ImagesPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("level", level);
        bundle.putString("album", album.toString());
        bundle.putString("gallery_item", galleryItem.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the modal reloads the pager.
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return album.getTitle();
    }

    @Override
    protected void onActionClick() {

        if (fragment instanceof Callback) {
            ((Callback) fragment).deliver(new ResultCallback<Object>() {
                @Override
                public void onResult(boolean status, Object data) {
                    enableAction();
                }
            });

        } else {
            enableAction();
        }
    }

    @Override
    protected int getActionIconRes() {
        if (fragment instanceof Callback) {
            // The fragment's getCount value is returned as the action icon resource; without a
            // Callback fragment the value is -1.
            return ((Callback) fragment).getCount();
        } else {
            return -1;
        }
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
