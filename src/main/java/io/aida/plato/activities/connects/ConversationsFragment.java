/*
 * Lists the user's conversations as user cards, each opening a ConversationModalActivity.
 * setupViews creates the ConversationManager, so it must run before bindContent or
 * onProgressHidden. bindContent builds the list from whatever the manager currently holds, then
 * hides progress. onProgressHidden shows a loading view, calls fetchConversations, and on success
 * rebuilds the list again from manager.getConversations() rather than from the callback's result.
 */
package io.aida.plato.activities.connects;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.ConversationList;
import io.aida.plato.model.Group;
import io.aida.plato.model.GroupList;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ConversationManager;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.recycler.RecyclerUtils;

import java.util.IdentityHashMap;
import java.util.Map;

public class ConversationsFragment extends StarterFragment {

    private RecyclerView recyclerView;
    private View loadingView;
    private ConversationManager manager;

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        loadingView = getView().findViewById(R.id.loading_container);
        // Hidden at first; it is visible only while a fetch is in flight.
        loadingView.setVisibility(View.GONE);
        RecyclerUtils.configure(recyclerView);
        // Built here rather than in onCreate. bindContent and onProgressHidden both depend on it.
        manager = new ConversationManager(getActivity(), level);
    }

    @Override
    public void setupData() {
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
    public void onProgressHidden() {
        loadingView.setVisibility(View.VISIBLE);
        manager.fetchConversations(new ResultCallback<ConversationList>() {
            @Override
            public void onResult(boolean success, ConversationList result) {
                // The callback is not tied to the fragment's lifecycle, so views are touched only
                // while the fragment is attached. On failure, the current list is left in place.
                if (isAttached()) {
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        setupAdapter();
                    }
                }
            }
        });
    }

    private void setupAdapter() {
        GroupList conversations = manager.getConversations();
        String userId = AppPreferences.getAttendeeIdentity(getActivity(), level);
        UserList users = new UserList();
        // Keyed by object identity, not equals. A user who is equal to another card's user still
        // maps to their own conversation. This works only when the click callback hands back the
        // same instance that was added to users.
        final Map<User, Group> conversationOf = new IdentityHashMap<>();
        for (Group conversation : conversations) {
            User member = conversation.findMember(userId);
            // Conversations for which findMember returns null get no card.
            if (member != null) {
                users.add(member);
                conversationOf.put(member, conversation);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(newAdapter(new UserCardAdapter(getActivity(), users, level, new ResultCallback<User>() {
            @Override
            public void onResult(boolean success, User user) {
                Group conversation = conversationOf.get(user);
                Intent intent = new Intent(getActivity(), ConversationModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("conversation_id", conversation.getId())
                        .putString("name", conversation.getName2() != null ? conversation.getName2() : user.getFullName())
                        .putString("to_user", user.toString())
                        .apply();
                startActivity(intent);
            }
        })));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }
}
