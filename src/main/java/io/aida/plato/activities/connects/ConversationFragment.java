/*
 * Shows a conversation's messages through the comments screen, keyed as item type "Conversation"
 * with the conversation id as its identity, and lets the user mute it from the modal's action.
 * When no conversation id is known yet, the first load starts a conversation with the user from
 * the "to_user" argument, stores the new id and only then loads the messages. The conversation is
 * re-read from a new ConversationManager on each call rather than held in a field. While the
 * screen is resumed, the session level holds the id of the user toUser() resolves.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.Plato;
import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.posts.CommentsFragment;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ConversationManager;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

// The messages of a conversation and a box to send one; a conversation with a user is started when it is opened
public class ConversationFragment extends CommentsFragment implements Callback {

    /**
     * Context for the manager and API client below; it is set by the host rather than taken from
     * getActivity(), so it is available when the modal queries this fragment early.
     */
    private ModalActivity activity;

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

    /**
     * Resolves the user to talk to. With a stored conversation it is the member found by the
     * current user's id; without one it is parsed from the "to_user" JSON argument; it is null
     * when neither exists.
     */
    private User toUser() {
        Conversation conversation = conversation();
        if (conversation != null) {
            return conversation.findMember(new UserApiClient(activity, level).getCurrentUser().getId());
        }
        return getArguments().getString("to_user") == null ? null : new User(JsonParser.parse(getArguments().getString("to_user")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Written before super.onCreate so the comments superclass starts with this conversation
        // as its item; identity is null for a conversation not yet started.
        getArguments().putString("type", "Conversation");
        getArguments().putString("identity", getArguments().getString("conversation_id"));
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns a drawable resource for the mute action, not a count: the muted or unmuted icon, or
     * -1 while no conversation is stored.
     */
    @Override
    public int getCount() {
        Conversation conversation = conversation();
        if (conversation == null) {
            return -1;
        }
        return conversation.isMuted() ? R.drawable.muted_black : R.drawable.unmuted_black;
    }

    /**
     * Toggles the mute flag. An unknown conversation reports false with no result; otherwise it
     * reports true with the saved muted state, so an unmuted conversation yields true, true.
     */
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

    /**
     * With an identity, messages load as in the superclass; without one, a conversation is started
     * first and its id is copied into both identity and the arguments, so later conversation()
     * lookups find it.
     */
    @Override
    protected void onProgressHidden() {
        if (identity != null) {
            super.onProgressHidden();
            return;
        }
        manager().startConversation(toUser(), new ResultCallback<Conversation>() {
            @Override
            public void onResult(boolean success, Conversation conversation) {
                if (success && isAttached()) {
                    identity = conversation.getId();
                    getArguments().putString("conversation_id", identity);
                    ConversationFragment.super.onProgressHidden();
                } else if (isAttached()) {
                    // On failure nothing is loaded and only a toast is shown, and only while still
                    // attached.
                    Toasts.showToast(getActivity(), strings.getString("comment.message.error"));
                }
            }
        });
    }

    // a push for this conversation while it is on the screen brings its new messages
    public void onEventMainThread(ConnectNameHolder holder) {
        if (holder.getValue().equals(identity)) {
            super.onProgressHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        User with = toUser();
        // Null when no user can be resolved; onPause clears the value again before the fragment
        // pauses.
        Plato.Companion.setSessionLevel(with == null ? null : with.getId());
    }

    @Override
    public void onPause() {
        Plato.Companion.setSessionLevel(null);
        super.onPause();
    }
}
