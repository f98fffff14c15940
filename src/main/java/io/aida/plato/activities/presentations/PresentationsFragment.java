/*
 * Shows the presentations of one feature in a RecyclerView. onCreate reads the feature id and
 * builds the loader; bindContent then calls loadPresentations, which fetches asynchronously and
 * rebuilds the adapter, layout manager and paging listener on every result. onRefresh fetches the
 * full list and reloads only when the result differs from the list shown. The fragment listens on
 * the event bus between onViewCreated and onDestroyView so that like changes posted by rows
 * replace the matching entry.
 */
package io.aida.plato.activities.presentations;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.NotificationList2;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.PresentationsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.compare.ItemComparator;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.organization.R;

public class PresentationsFragment extends StarterFragment {
    private PresentationsService loader;
    private String featureId49;
    private PresentationsAdapter adapter;
    private RecyclerView recyclerView;
    private NotificationList2 presentationList;
    private GenericEndlessScrollListener<NotificationList2> scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "feature_id"; a fragment created without arguments fails here
        // with a NullPointerException.
        this.featureId49 = this.getArguments().getString("feature_id");
        this.loader = new PresentationsService(this.getActivity(), this.featureId49, this.level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.presentations;
    }

    @Override
    protected void onProgressHidden() {
        // A null handler means no pull-to-refresh indicator waits for completion; onRefresh checks
        // for null before completing it.
        this.onRefresh((RefreshCompleteHandler) null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Matched by unregister in onDestroyView, so a recreated view does not register the same
        // fragment twice.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    public void onEvent(PostEvent event) {
        // Events that arrive before the first load, when adapter is still null, or that carry
        // another type are ignored.
        if (this.adapter != null && event.type.equals("Presentation")) {
            this.adapter.replaceMatching(new Notification3(JsonParser.parse(event.data)), new ItemComparator<Notification3>() {
                @Override
                public boolean isSame(Notification3 container, Notification3 obj) {
                    // Entries match by identity, so the parsed event data replaces the row for the
                    // same presentation.
                    return container.getIdentity().equals(obj.getIdentity());
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        this.recyclerView = (RecyclerView) this.getView().findViewById(R.id.list);
        this.getView().findViewById(R.id.loading_container).setVisibility(View.GONE);
        RecyclerUtils.configure(this.recyclerView);
    }

    @Override
    public void setupData() {
        this.loadState.attach(this, this.palette);
    }

    private void loadPresentations() {
        this.loader.loadAsync(new ActivityBoundCallback<NotificationList2>(this) {
            @Override
            public void onResult(boolean success, NotificationList2 results) {
                // A new layout manager and scroll listener are made on every load because the
                // paging listener is built around this layout manager.
                final LinearLayoutManager layoutManager = new LinearLayoutManager(PresentationsFragment.this.getActivity());
                PresentationsFragment.this.presentationList = results;
                final GenericEndlessScrollListener<NotificationList2> endlessScrollListener = new GenericEndlessScrollListener(PresentationsFragment.this.loader, PresentationsFragment.this.getView(), layoutManager, false);
                PresentationsFragment.this.adapter = new PresentationsAdapter(
                        PresentationsFragment.this.getActivity(),
                        PresentationsFragment.this.presentationList,
                        endlessScrollListener,
                        PresentationsFragment.this.getView(),
                        PresentationsFragment.this.level,
                        PresentationsFragment.this.featureId49, palette, strings);
                PresentationsFragment.this.recyclerView.setLayoutManager(layoutManager);
                PresentationsFragment.this.recyclerView.setHasFixedSize(true);
                PresentationsFragment.this.recyclerView.setAdapter(PresentationsFragment.this.newAdapter(PresentationsFragment.this.adapter));
                // The previous listener is removed first so that only one listener pages the list;
                // on the first load the field is still null.
                PresentationsFragment.this.recyclerView.removeOnScrollListener(PresentationsFragment.this.scrollListener);
                PresentationsFragment.this.scrollListener = endlessScrollListener;
                PresentationsFragment.this.recyclerView.addOnScrollListener(endlessScrollListener);
                PresentationsFragment.this.hideProgress();
            }
        });
    }

    @Override
    public void refresh() {
        // Only re-applies the palette gradient to the view; it does not reload data.
        this.palette.applyGradient(this.getView());
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        this.loader.loadAll(new ResultCallback<NotificationList2>() {
            @Override
            public void onResult(boolean success, NotificationList2 results) {
                // The handler completes whether or not the fetch succeeded.
                if (handler != null) {
                    handler.complete();
                }

                // The list is rebuilt only on success while attached, and only if the result
                // differs; an equal result leaves the adapter and its scroll position untouched.
                if (success && PresentationsFragment.this.isAttached() &&
                        !PresentationsFragment.this.presentationList.equals(results)) {
                    PresentationsFragment.this.loadPresentations();
                }

            }
        });
    }

    @Override
    protected void bindContent() {
        // The first content load goes through the same path as later reloads.
        this.loadPresentations();
    }
}
