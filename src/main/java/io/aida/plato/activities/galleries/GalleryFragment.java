/*
 * Shows one gallery feature's albums in a RecyclerView, choosing the layout manager and adapter
 * from the loaded data. onCreate builds the repository from the "feature_id" argument, and
 * setupViews caches the list and the audio player views. Later, bindContent, onProgressHidden and
 * onRefresh all lead into showGallery, which loads through the repository and rebinds the list.
 * The gallery field holds the last result that showGallery stored, and onProgressHidden compares
 * fresh data against it to decide whether to re-render.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Gallery;
import io.aida.plato.model.GalleryData;
import io.aida.plato.model.Gallery2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.GalleriesRepository;
import io.aida.plato.repository2.ResultCallback;

public class GalleryFragment extends StarterFragment {

    private GalleriesRepository galleryLoader;

    /**
     * Starts as an empty Gallery rather than null, so the equals check in onProgressHidden has a
     * receiver even before the first load.
     */
    private Gallery gallery = new Gallery();

    private RecyclerView recyclerView;

    /**
     * Only assigned when more than one album, or none, is shown as a thumbnail grid.
     */
    private AlbumThumbnailAdapter albumAdapter;

    private String featureId;

    private JcPlayerView playerView;

    @Override
    protected int getLayoutId() {
        return R.layout.albums;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "feature_id"; the same id is passed to the repository and to
        // most adapters below.
        featureId = getArguments().getString("feature_id");
        galleryLoader = new GalleriesRepository(getActivity(), featureId, level);
    }

    @Override
    public void setupViews() {
        // Both views must be cached here before any showGallery callback runs, because that
        // callback uses recyclerView directly.
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        this.recyclerView = recyclerView;
        this.playerView = (JcPlayerView) getView().findViewById(R.id.jcplayer);

    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());

        // findViewById returns null when the layout has no jcplayer view, so theming is skipped
        // then.
        if(playerView != null){
            playerView.setTheme(palette);
        }
    }

    @Override
    public void onProgressHidden(){

        // Re-renders only when three things hold: the data is recent, the fragment is attached,
        // and the result differs from the stored gallery. showGallery then loads again through
        // loadAsync, and that call is what replaces the stored gallery.
        this.galleryLoader.loadAll(new ResultCallback<Gallery>() {
            @Override
            public void onResult(boolean isRecentData, Gallery result) {
                if (isRecentData) {
                    if (isAttached()) {
                        if (!gallery.equals(result)) {
                            showGallery();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        // The handler is completed as soon as onProgressHidden returns, without waiting for its
        // callback.
        onProgressHidden();
        if (handler != null) {
            handler.complete();
        }
    }





    @Override
    protected void bindContent(){
        showGallery();
    }

    private void showGallery(){
        galleryLoader.loadAsync(new ActivityBoundCallback<Gallery>(this) {
            @Override
            public void onResult(boolean isDataFresh, Gallery result) {
                // Stored before the null check so the next comparison in onProgressHidden uses
                // this result.
                gallery = result;

                GalleryData galleryData = gallery.getData();

                if(galleryData != null){

                    // A single album is opened directly. Kinds 0 to 3 pick a grid of items, a
                    // YouTube list, a document list or an audio list; any other kind leaves the
                    // list unchanged. For example, one album with kind 1 gets a
                    // LinearLayoutManager and a YouTubeGalleryAdapter.
                    if(galleryData.getAlbums().size() == 1){

                        Gallery2 album = galleryData.getAlbums().get(0);

                        if (album.getKind() == 0) {

                            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                            AlbumAdapter albumAdapter = new AlbumAdapter(getActivity(), album, level);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(newAdapter(albumAdapter));

                        } else if (album.getKind() == 1) {

                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            YouTubeGalleryAdapter ytAdapter = new YouTubeGalleryAdapter(getActivity(), album, level, featureId);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(newAdapter(ytAdapter));

                        } else if (album.getKind() == 2) {
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            DocumentAlbumAdapter ytAdapter = new DocumentAlbumAdapter(getActivity(), album.getGalleryItems(), level, featureId);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(newAdapter(ytAdapter));

                        } else if (album.getKind() == 3) {
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            // The cached playerView is handed over so audio rows can use the
                            // fragment's player.
                            AudioAdapter audioAdapter = new AudioAdapter(getActivity(),
                                    level,
                                    featureId,
                                    album,
                                    playerView);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(newAdapter(audioAdapter));
                        }


                    }else{


                        // With zero albums or several, a two-column thumbnail grid lists the
                        // albums themselves.
                        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                        albumAdapter = new AlbumThumbnailAdapter(getActivity(), galleryData.getAlbums(), level, featureId);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setAdapter(newAdapter(albumAdapter));
                    }


                }

                // Runs whether or not data was present, so the progress indicator is hidden even
                // when galleryData is null.
                hideProgress();

            }
        });
    }

    @Override
    public void onStop() {
        // When a player view exists, its notification is created with the status icon before the
        // fragment stops.
        if (playerView != null) {
            playerView.createNotification(R.drawable.ic_stat_ic_notification);
        }
        super.onStop();
    }
}
