/*
 * Shows one tab of admin notifications, drafts or sent depending on the "is_published" argument.
 * Data is fetched through NotificationPublisher each time onProgressHidden runs. The adapter is
 * rebuilt only when the fetched list differs from the one held. bindContent first builds an
 * adapter over the current list, which starts empty, and then calls hideProgress; a successful
 * publish from a card calls onProgressHidden again to reload.
 */
package io.aida.plato.activities.admin;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.NotificationList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.NotificationPublisher;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.recycler.RecyclerUtils;

public class NotificationListFragment extends StarterFragment {
    private RecyclerView recyclerView;
    private View loadingView;
    private NotificationCardAdapter adapter;
    private LinearLayoutManager layoutManager;
    private NotificationList notifications = new NotificationList();
    private boolean published;
    private NotificationPublisher loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the argument is missing, the default of true shows sent notifications.
        published = getArguments().getBoolean("is_published", true);
        // The publisher is created with the level that StarterFragment provides.
        loader = new NotificationPublisher(getActivity(), level);
    }

    @Override
    public void onProgressHidden() {
        // The adapter and layout manager are reset before the fetch starts, and the loading view
        // stays up until the callback arrives.
        RecyclerUtils.reset(adapter, layoutManager);
        loadingView.setVisibility(View.VISIBLE);
        loader.fetchPublished(Boolean.valueOf(published), new ResultCallback<NotificationList>() {
            @Override
            public void onResult(boolean succeeded, NotificationList object) {
                // The loading view is hidden on every result, including failures and results that
                // arrive after detaching.
                loadingView.setVisibility(View.GONE);
                // The callback can arrive after the fragment has detached, so the list is touched
                // only while it is still attached.
                if(succeeded && isAttached()) {
                    // Whether the lists match depends on NotificationList.equals. An unchanged
                    // result keeps the current adapter and does not rebuild it.
                    if(!notifications.equals(object)) {
                        notifications = object;
                        setupAdapter();
                    }
                }
            }
        });

    }

    @Override
    public void setupViews() {
        recyclerView = (android.support.v7.widget.RecyclerView) getView().findViewById(R.id.list);
        loadingView = getView().findViewById(R.id.loading_container);
        loadingView.setVisibility(View.GONE);
        RecyclerUtils.configure(recyclerView);
    }

    @Override
    public void setupData() {

    }

    private void setupAdapter() {
        layoutManager = new LinearLayoutManager(getActivity());
        // The listener reloads the list after a successful publish, so the same fetch runs again.
        adapter = new NotificationCardAdapter(getActivity(), notifications, published, level, new NotificationCardAdapter.OnNotificationSentListener() {
            @Override
            public void onSent() {
                onProgressHidden();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A new layout manager and adapter are set each time, and the adapter is wrapped by
        // newAdapter.
        recyclerView.setAdapter(newAdapter(adapter));
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected void bindContent() {
        setupAdapter();
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }
}
