/*
 * Shows a searchable list of speakers for one feature. onCreate builds a SpeakerRepository from
 * the "feature_id" argument, and bindContent calls loadSpeakers, which fetches the list
 * asynchronously, builds a new layout manager and adapter, and hides the progress view. When
 * progress is hidden, loadAll fetches again and calls loadSpeakers a second time only if the
 * result differs from the list on screen. The search controller filters whichever adapter is
 * current.
 */
package io.aida.plato.activities.speakers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.connects.UserCardAdapter;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.UserList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SpeakerRepository;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class SpeakersFragment extends StarterFragment {


    private LinearLayoutManager layoutManager;
    private UserCardAdapter adapter;
    private SearchController searchView;
    private RecyclerView recyclerView;

    /**
     * Starts as an empty list, so the equals check in onProgressHidden has a non-null receiver
     * before any load has finished.
     */
    private UserList speakers = new UserList();
    private SpeakerRepository speakersLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; if getArguments() returns null,
        // this line throws.
        String featureId = getArguments().getString("feature_id");
        speakersLoader = new SpeakerRepository(getActivity(), featureId, level);
    }

    @Override
    public void onProgressHidden(){
        RecyclerUtils.reset(adapter, layoutManager);
        // The loadAll result only serves as a change check, and the list itself is rebuilt through
        // loadSpeakers, so a changed list costs one more fetch.
        speakersLoader.loadAll(new ResultCallback<UserList>() {
            @Override
            public void onResult(boolean success, UserList speakerList) {
                // reload only when the fetched list differs from what is shown
                if(success && isAttached() && !speakers.equals(speakerList)){
                    loadSpeakers();
                }
            }
        });
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        RecyclerUtils.configure(recyclerView);
        ViewGroup appBarLayout = (ViewGroup) getView().findViewById(R.id.appbarlayout);
        AppBarHelper.setup(appBarLayout);
    }

    @Override
    public void setupData() {

        searchView = new SearchController();
        searchView.setup(getActivity(), getView(), palette, false, null, new SearchListener() {
            @Override
            protected void onSearchClosed() {
                // Closing the search clears the filter by applying an empty query.
                onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String newText) {
                // adapter stays null until the first loadSpeakers callback, so queries typed
                // before then are ignored.
                if (adapter != null) {
                    adapter.filter(newText);
                }
            }

            @Override
            protected void onSearchOpened() {
            }
        });
    }

    @Override
    public void refresh(){
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId(){
        return R.layout.speakers;
    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // A pull-to-refresh reuses the change check, and the handler is completed at once, before
        // the asynchronous load returns.
        onProgressHidden();
        if (refreshCompleteHandler != null) {
            refreshCompleteHandler.complete();
        }
    }

    @Override
    protected void bindContent() {
        loadSpeakers();
    }

    private void loadSpeakers(){
        speakersLoader.loadAsync(new ActivityBoundCallback<UserList>(this) {
            @Override
            public void onResult(boolean success, UserList speakerList) {
                SpeakersFragment.this.speakers = speakerList;
                // Each result builds a fresh layout manager and adapter, and a query typed earlier
                // is not reapplied to the new adapter here.
                layoutManager = new LinearLayoutManager(SpeakersFragment.this.getActivity());
                adapter = new UserCardAdapter(SpeakersFragment.this.getActivity(), speakers, level, null);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
                hideProgress();
            }
        });
    }
}
