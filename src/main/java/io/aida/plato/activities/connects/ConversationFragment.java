package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ConversationManager;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

public class ConversationFragment extends StarterFragment implements Callback {

    private ModalActivity activity;
    private RecyclerView recyclerView;

    public void setActivity(ModalActivity activity) {
        this.activity = activity;
    }

    // The modal asks for its action icon before this fragment is attached: read the conversation through the activity
    private ConversationManager manager() {
        return new ConversationManager(activity, (OrganisationLevel) getArguments().getParcelable("level"));
    }

    private Conversation conversation() {
        return manager().getConversation(getArguments().getString("conversation_id"));
    }

    @Override
    public int getCount() {
        Conversation conversation = conversation();
        if (conversation == null) {
            return -1;
        }
        return conversation.isMuted() ? R.drawable.muted_black : R.drawable.unmuted_black;
    }

    @Override
    public void deliver(ResultCallback<Object> callback) {
        Conversation conversation = conversation();
        if (conversation == null) {
            callback.onResult(false, null);
            return;
        }
        Conversation saved = manager().setMuted(conversation, !conversation.isMuted());
        callback.onResult(true, saved.isMuted());
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        getView().findViewById(R.id.loading_container).setVisibility(android.view.View.GONE);
        RecyclerUtils.configure(recyclerView);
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
        Conversation conversation = conversation();
        UserList members = new UserList();
        if (conversation != null) {
            members.addAll(conversation.getMembers());
        } else if (getArguments().getString("to_user") != null) {
            members.add(new User(JsonParser.parse(getArguments().getString("to_user"))));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(newAdapter(new UserCardAdapter(getActivity(), members, level, null)));
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }
}
