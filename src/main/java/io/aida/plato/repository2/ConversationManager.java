package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.ConversationList;
import io.aida.plato.model.GroupList;
import io.aida.plato.model.User;
import io.aida.plato.store.UserConversationRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class ConversationManager {

    private final Context context;
    private final OrganisationLevel level;
    private final UserApiClient session;
    private final UserConversationRepository store;

    public ConversationManager(Context context, OrganisationLevel level) {
        this.context = context;
        this.level = level;
        this.session = new UserApiClient(context, level);
        this.store = new UserConversationRepository(context, level, AppPreferences.getAttendeeIdentity(context, level));
    }

    public GroupList getConversations() {
        return new GroupList(store.getAllForUser());
    }

    public void fetchConversations(final ResultCallback<ConversationList> callback) {
        User user = session.getCurrentUser();
        RequestFactory.of(context.getApplicationContext(), level, user).load(level.toJsonUrlForId("conversations"))
                .asString().withResponse().setCallback(new JsonResponseHandler(level) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                ConversationList conversations = new ConversationList(JsonParser.parseArray(responseString));
                for (Conversation conversation : conversations) {
                    store.save(conversation);
                }
                callback.onResult(true, conversations);
            }
        });
    }

    public void openConversation(final String conversationId) {
        fetchConversations(new ResultCallback<ConversationList>() {
            @Override
            public void onResult(boolean success, ConversationList conversations) {
                Conversation conversation = store.getById(conversationId);
                if (conversation != null) {
                    store.setUnread(conversation, conversation.getMemberCount() + 1);
                }
            }
        });
    }

    public Conversation getConversation(String conversationId) {
        return conversationId == null ? null : store.getById(conversationId);
    }

    public Conversation setMuted(Conversation conversation, boolean muted) {
        return store.save(new Conversation(new JsonBuilder(JsonParser.parse(conversation.toString())).put("is_muted", muted).build()));
    }
}
