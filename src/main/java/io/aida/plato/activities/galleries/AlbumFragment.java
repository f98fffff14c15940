/*
 * Displays a single album passed in as JSON arguments and fills a RecyclerView whose layout and
 * adapter depend on the album kind. onCreate parses the album and feature id. setupViews looks up
 * the list, search bar and audio player views. setupData then hides the search bar for every kind
 * except documents and routes search queries to the document adapter. bindContent builds the list
 * and hides the progress indicator, refresh re-themes the screen and player, and onStop hands the
 * player a notification icon. setupViews must run before setupData and refresh, because those read
 * the views it stores.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.Gallery2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class AlbumFragment extends StarterFragment {

    /**
     * Parsed from the "album" argument; its kind picks both the list layout and whether search is
     * shown.
     */
    private Gallery2 album;
    private String featureId;
    private RecyclerView recyclerView;
    private SearchController search;
    /**
     * Set only by setupList for kind 2 and stays null for all other kinds, so the search listener
     * must null-check it.
     */
    private DocumentAlbumAdapter documentAlbumAdapter;
    private View appbarLayout;
    private View editContainer;
    private JcPlayerView playerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Both keys match what AlbumModalActivity.createFragment puts in the bundle, where the
        // album is serialised with toString and re-parsed here.
        album = new Gallery2(JsonParser.parse(arguments.getString("album")));
        featureId = arguments.getString("feature_id");
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        appbarLayout = getView().findViewById(R.id.appbarlayout);
        editContainer = getView().findViewById(R.id.edit_container);
        // findViewById returns null when the layout has no jcplayer view, which is why refresh and
        // onStop check playerView for null.
        playerView = (JcPlayerView) getView().findViewById(R.id.jcplayer);
    }

    @Override
    public void setupData() {
        // the search bar is only shown for document albums
        if(album.getKind() != 2) {
            appbarLayout.setVisibility(View.GONE);
            editContainer.setVisibility(View.GONE);
        }

        // The controller is created for every kind, even when its bar is hidden, but queries only
        // have an effect once a document adapter exists.
        search = new SearchController();
        search.setup(getActivity(), getView(), palette, false, null, new SearchListener() {
            @Override
            protected void onSearchClosed() {
                // Passing an empty query makes DocumentAlbumAdapter.filter restore the full,
                // unfiltered list.
                onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String s) {
                if(documentAlbumAdapter != null) {
                    documentAlbumAdapter.filter(s);
                }
            }

            @Override
            protected void onSearchOpened() {

            }
        });

    }



    // album kinds: 0 grid album, 1 YouTube videos, 2 documents, 3 audio
    protected void setupList() {
            // Every branch sets a layout manager, fixed size and a wrapped adapter; a kind outside
            // 0 to 3 leaves the RecyclerView with no adapter, so nothing is listed.
            if(album.getKind() == 0) {
                // Two columns, so an album of 5 images fills three rows, the last holding one
                // item.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                AlbumAdapter adapter = new AlbumAdapter(getActivity(), album, level);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
            } else if(album.getKind() == 1) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                YouTubeGalleryAdapter adapter = new YouTubeGalleryAdapter(getActivity(), album, level, featureId);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
            } else if(album.getKind() == 2) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // Only the gallery items are passed in, and the adapter is kept in a field so that
                // search queries can filter it later.
                documentAlbumAdapter = new DocumentAlbumAdapter(getActivity(), album.getGalleryItems(), level, featureId);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(documentAlbumAdapter));
            } else if(album.getKind() == 3) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // The audio adapter receives the shared player view from this layout instead of
                // creating its own.
                AudioAdapter audioAdapter = new AudioAdapter(getActivity(), level, featureId, album, playerView);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(audioAdapter));
            }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album;
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        if(playerView != null) {
            playerView.setTheme(palette);
        }
    }


    @Override
    protected void bindContent() {
        // The list is built only when content is bound, and the progress indicator is hidden after
        // the adapter has been attached.
        setupList();
        hideProgress();
    }

    @Override
    public void onStop() {
        // Runs before super.onStop, so the player gets the app's notification icon while the
        // fragment is still attached.
        if(playerView != null) {
            playerView.createNotification(R.drawable.ic_stat_ic_notification);
        }

        super.onStop();
    }
}
