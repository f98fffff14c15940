/*
 * Shows, as a list of user cards, the users who liked or reacted to one item. onCreate reads type,
 * identity and feature_id from the fragment arguments and picks the matching UserRepository.
 * bindContent only hides the progress indicator, and loading starts from onProgressHidden.
 * loadItems shows the overlay spinner, asks the chosen loader for the users of identity, and on
 * success swaps the overlay for the list with a freshly built adapter. setupViews must have run
 * before loadItems, because loadItems uses the views it looks up.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.connects.UserCardAdapter;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.BlogRepository;
import io.aida.plato.repository2.NotificationReactionsService;
import io.aida.plato.repository2.PostLikesService;
import io.aida.plato.repository2.PresentationLikesService;
import io.aida.plato.repository2.PrivateMessageRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserRepository;

public class LikesListFragment extends StarterFragment {
    private RecyclerView recyclerView;
    private View overlay;
    private ProgressWheel progressWheel;
    private UserCardAdapter adapter;
    private String type;
    private String identity;
    private String featureId;
    private UserRepository dataLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        strings = new StringResolver(getActivity(), level);
        // type chooses the loader below and must be one of Presentation, Blog, Notification,
        // PrivateMessage or Post. A null value throws NullPointerException at the String switch,
        // and any other value leaves dataLoader null.
        type = arguments.getString("type");
        identity = arguments.getString("identity");
        featureId = arguments.getString("feature_id");
        // the source of the user list depends on what kind of item was liked
        switch (type) {
            case "Presentation":
                dataLoader = new PresentationLikesService(getActivity(), level, featureId);
                break;
            case "Blog":
                dataLoader = new BlogRepository(getActivity(), level, featureId);
                break;
            case "Notification":
                // The Notification and PrivateMessage loaders are built without featureId, so for
                // those types only identity selects the user list.
                dataLoader = new NotificationReactionsService(getActivity(), level);
                break;
            case "PrivateMessage":
                dataLoader = new PrivateMessageRepository(getActivity(), level);
                break;
            case "Post":
                dataLoader = new PostLikesService(getActivity(), level, featureId);
                break;
        }

    }


    @Override
    protected void onProgressHidden() {
        // The list is fetched only after the base class reports that its progress indicator is
        // hidden.
        loadItems();
    }

    private void loadItems() {
        // The list is hidden and the overlay spinner is shown on every load, so a repeated load
        // starts from the loading state again.
        recyclerView.setVisibility(View.GONE);
        overlay.setVisibility(View.VISIBLE);
        progressWheel.spin();
        dataLoader.fetchUserDetails(identity, new ResultCallback<UserList>() {
            @Override
            public void onResult(boolean success, UserList result) {
                // On failure nothing is changed, so the overlay and spinner stay on screen.
                // isAttached keeps the callback from touching views after the fragment has left
                // its activity.
                if (success && isAttached()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.GONE);
                    showItems(result);
                }
            }
        });

    }

    private void showItems(UserList result) {
        // A new layout manager and adapter are created on each successful load, which replaces
        // whatever list was shown before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new UserCardAdapter(getActivity(), result, level, null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(newAdapter(adapter));
    }


    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        overlay = getView().findViewById(R.id.overlay);
        progressWheel = (ProgressWheel) getView().findViewById(R.id.overlay_progress);
    }


    @Override
    public void setupData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.likes;
    }


    @Override
    protected void bindContent() {
        hideProgress();
    }



    @Override
    public void refresh() {
        // Refreshing only reapplies the palette gradient to the root view; it does not reload the
        // user list.
        palette.applyGradient(getView());
    }
}
