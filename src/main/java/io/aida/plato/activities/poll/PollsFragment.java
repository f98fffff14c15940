/*
 * Shows the list of polls for one feature, whose id arrives as the feature_id argument. Each
 * successful load through PollsService builds a fresh layout manager, endless scroll listener and
 * PollAdapter. When the progress indicator hides, and on each pull-to-refresh, loadAll fetches the
 * list again. The screen is rebuilt only if that result differs from the list shown. While the
 * view exists, the fragment also receives PostEvents over EventBus and swaps an updated poll into
 * the adapter.
 */
package io.aida.plato.activities.poll;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.PollsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.util.json.JsonParser;

public class PollsFragment extends StarterFragment {

    private PollsService pollLoader;
    private RecyclerView list;
    private View loadingContainer;
    private PollList pollList = new PollList();
    private LinearLayoutManager layoutManager;
    private PollAdapter adapter;
    private String featureId36;
    private UserApiClient pollCache;
    private RecyclerView.OnScrollListener currentScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments carry the feature id. The same id scopes the service here and the adapter
        // built in loadPolls.
        featureId36 = args.getString("feature_id");
        pollLoader = new PollsService(getActivity(), featureId36, level);
        pollCache = new UserApiClient(getActivity(), level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is tied to the view and undone in onDestroyView, so events arrive only
        // while the list views exist.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Handles only events of type Poll, parsing their JSON data into a Poll and replacing the
     * matching item. Events that arrive before the first load find no adapter and are dropped.
     */
    public void onEvent(PostEvent postEvent) {
        if (postEvent.type.equals("Poll")) {
            Poll poll = new Poll(JsonParser.parse(postEvent.data));
            if (adapter != null) {
                adapter.replaceItem(poll);
            }
        }
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onProgressHidden() {
        // Null means there is no refresh indicator to complete, and onRefresh checks for that.
        onRefresh(null);
    }

    @Override
    public void setupData() {
        loadState.attach(this, palette);
    }

    @Override
    public void setupViews() {
        list = (RecyclerView) this.getView().findViewById(R.id.list);
        loadingContainer = this.getView().findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);
        RecyclerUtils.configure(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.polls;
    }

    @Override
    protected void bindContent() {
        loadPolls();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    /**
     * Does nothing once the fragment is detached. The new scroll listener takes the place of the
     * previous one, which is removed first so repeated loads don't stack listeners on the same
     * RecyclerView.
     */
    private void loadPolls() {
        if (isAttached()) {
            pollLoader.loadAsync(new ActivityBoundCallback<PollList>(this) {
                @Override
                public void onResult(boolean success, PollList result) {
                    pollList = result;
                    layoutManager = new LinearLayoutManager(PollsFragment.this.getActivity());
                    GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener<>(pollLoader, getView(), layoutManager, false);
                    adapter = new PollAdapter(getActivity(), pollList, scrollListener, getView(), level, featureId36);
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(true);
                    list.setAdapter(newAdapter(adapter));
                    if (currentScrollListener != null) {
                        list.removeOnScrollListener(currentScrollListener);
                    }
                    list.addOnScrollListener(scrollListener);
                    currentScrollListener = scrollListener;
                    hideProgress();
                }
            });
        }
    }


    /**
     * The handler is completed whatever the outcome. The list is rebuilt only when the fetch
     * succeeded, the fragment is still attached and the fetched list is not equal to the current
     * one.
     */
    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        pollLoader.loadAll(new ResultCallback<PollList>() {
            @Override
            public void onResult(boolean success, PollList result) {
                if (handler != null) {
                    handler.complete();
                }

                if (success && isAttached()) {
                    if (!pollList.equals(result)) {
                        loadPolls();
                    }
                }
            }
        });
    }

}
