/*
 * Keeps the signed-in user's conversations in a local store and keeps that store in step with the
 * backend's conversations address. fetchConversations and startConversation send requests as the
 * current session user, save each conversation the server returns into the store, and only then
 * report through the callback. getConversations and getConversation read only the store.
 * openConversation runs a fetch first and then raises the stored unread count, and setMuted saves
 * a changed copy. The message addresses for a conversation are built here; the notes, profile and
 * search addresses throw.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.ConversationList;
import io.aida.plato.model.GroupList;
import io.aida.plato.model.User;
import io.aida.plato.store.UserConversationRepository;
import io.aida.plato.store.UserPrivateMessagesLikeRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

/**
 * Conversations of the signed-in user, and their messages: posted and listed like the comments of an item
 */
public class ConversationManager extends UserRepository {

    /**
     * Local conversation store, scoped to this level and to the attendee identity read at
     * construction; each fetch and start writes into it.
     */
    private final UserConversationRepository store;

    public ConversationManager(Context context, OrganisationLevel level) {
        // The parent gets a private-messages like store with an empty third argument and the same
        // attendee identity that the conversation store uses.
        super(context, level, new UserPrivateMessagesLikeRepository(context, level, "", AppPreferences.getAttendeeIdentity(context, level)));
        this.store = new UserConversationRepository(context, level, AppPreferences.getAttendeeIdentity(context, level));
    }

    public GroupList getConversations() {
        return new GroupList(store.getAllForUser());
    }

    public void fetchConversations(final ResultCallback<ConversationList> callback) {
        User user = session.getCurrentUser();
        // Loads the conversations address with no parameters as the current user; a successful
        // reply is parsed as a JSON array.
        RequestFactory.of(context.getApplicationContext(), config, user).load(config.toJsonUrlForId("conversations"))
                .asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                // A failure reports (false, null), so callers must check the flag before they
                // touch the list.
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                ConversationList conversations = new ConversationList(JsonParser.parseArray(responseString));
                // Every conversation is saved before the callback runs, so getConversations and
                // getConversation already see the new data when the caller is told.
                for (Conversation conversation : conversations) {
                    store.save(conversation);
                }
                callback.onResult(true, conversations);
            }
        });
    }

    public void startConversation(User with, final ResultCallback<Conversation> callback) {
        User user = session.getCurrentUser();
        // Sends the other user's id as a multipart parameter to the same conversations address
        // that fetchConversations loads; the reply is parsed as one conversation object.
        com.koushikdutta.ion.builder.Builders.Any.M request = RequestFactory.of(context.getApplicationContext(), config, user).load(config.toJsonUrlForId("conversations"))
                .setMultipartParameter("user_id", with.getId());
        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                // The callback gets what store.save returns, not the freshly parsed object.
                callback.onResult(true, store.save(new Conversation(JsonParser.parse(responseString))));
            }
        });
    }

    // a message came in a conversation that is not on the screen: it counts as unread
    public void openConversation(final String conversationId) {
        // The unread count is raised only after the refresh, and whatever that refresh's success
        // flag: on failure the stored copy is still raised. Example: a stored count of 2 becomes
        // 3, and an id the store does not hold changes nothing.
        fetchConversations(new ResultCallback<ConversationList>() {
            @Override
            public void onResult(boolean success, ConversationList conversations) {
                Conversation conversation = store.getById(conversationId);
                if (conversation != null) {
                    store.setUnread(conversation, conversation.getUnreadCount() + 1);
                }
            }
        });
    }

    public Conversation getConversation(String conversationId) {
        // A null id returns null without querying the store.
        return conversationId == null ? null : store.getById(conversationId);
    }

    public Conversation setMuted(Conversation conversation, boolean muted) {
        // Builds a new Conversation by parsing conversation.toString() as JSON and setting
        // is_muted on it, then saves that. The object passed in is not modified here, so callers
        // should keep the returned one.
        return store.save(new Conversation(new JsonBuilder(JsonParser.parse(conversation.toString())).put("is_muted", muted).build()));
    }

    @Override
    protected String buildTextUrl(String conversationId) {
        // Example: id c-1 gives the path conversations/c-1/messages, which config turns into the
        // full JSON address. The lookup address below uses the same path.
        return config.toJsonUrlForId(String.format("conversations/%s/messages", conversationId));
    }

    @Override
    protected String buildLookupUrl(String conversationId) {
        return config.toJsonUrlForId(String.format("conversations/%s/messages", conversationId));
    }

    @Override
    protected String buildNotesUrl(String id) {
        // The notes, profile and search addresses all throw RuntimeException, so nothing may
        // request them for a conversation.
        throw new RuntimeException("Not valid for a conversation");
    }

    @Override
    protected String buildProfileUrl(String id) {
        throw new RuntimeException("Not valid for a conversation");
    }

    @Override
    protected String buildSearchUrl(String id) {
        throw new RuntimeException("Not valid for a conversation");
    }
}
