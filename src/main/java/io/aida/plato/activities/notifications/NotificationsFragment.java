package io.aida.plato.activities.notifications;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.HideBadgeEvent;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.NotificationFeed;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.MyNotificationsRepository;
import io.aida.plato.repository2.NotificationsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.recycler.RecyclerUtils;

import org.json.JSONObject;

public class NotificationsFragment extends StarterFragment {
    private View loadingContainer;
    private RecyclerView list;
    private NotificationAdapter adapter;
    private NotificationsService dataSource;
    private boolean loaded = false;

    private String featureId;
    private LinearLayoutManager layoutManager;
    private RecyclerView.OnScrollListener currentScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = this.getArguments().getString("feature_id");
        level.createStore(getActivity()).current().getFeatureById(featureId);
        dataSource = new NotificationsService(getActivity(), featureId, level);
    }

    @Override
    public void onProgressHidden() {
        onRefresh(null);
    }

    @Override
    protected void onContentReady() {
        logView();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void setupViews() {
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.GONE);

        list = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupData() {
        loadState.attach(this, palette);
    }

    @Override
    protected void bindContent() {
        dataSource.loadAsync(new ActivityBoundCallback<NotificationFeed>(this) {
            @Override
            public void onResult(boolean successful, NotificationFeed first) {
                layoutManager = new LinearLayoutManager(getActivity());
                setupList(first);
                hideProgress();
            }
        });
    }

    private void setupList(NotificationFeed dataSource) {
        GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener<>(this.dataSource, getView(), layoutManager, false);
        adapter = new NotificationAdapter(getActivity(), level, featureId, dataSource, scrollListener, strings, getView());

        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(false);
        list.setAdapter(newAdapter(adapter));
        if (currentScrollListener != null) {
            list.removeOnScrollListener(currentScrollListener);
        }
        list.addOnScrollListener(scrollListener);
        currentScrollListener = scrollListener;

        RecyclerUtils.configure(list);
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        dataSource.loadAll(new ResultCallback<NotificationFeed>(){
            @Override
            public void onResult(boolean successful, NotificationFeed result) {
                if (handler != null) {
                    handler.complete();
                }
                if (successful) {
                    dataSource.loadAsync(new ActivityBoundCallback<NotificationFeed>(NotificationsFragment.this){
                        @Override
                        public void onResult(boolean successful, NotificationFeed result) {
                            MyNotificationsRepository myNotifications = new MyNotificationsRepository(getActivity(), featureId, level);
                            JSONObject data = new JsonBuilder()
                                    .put("unread", false)
                                    .build();
                            myNotifications.parseItem(data.toString());
                            de.greenrobot.event.EventBus.getDefault().post(new HideBadgeEvent(featureId));
                            setupList(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_notifcations;
    }

    public void onEvent(PostEvent evt) {
    }

    public void onEvent(ItemChangedEvent evt) {
    }
}
