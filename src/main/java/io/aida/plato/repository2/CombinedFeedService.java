/*
 * Builds one GroupList by chaining two asynchronous fetches: conversations first, then private
 * messages. Private messages are requested only after conversations succeed. The callback runs
 * once, with all conversations followed by all messages. A failure at either step gives (false,
 * null), and any conversations already collected are dropped.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.ConversationList;
import io.aida.plato.model.GroupList;
import io.aida.plato.model.PrivateMessage;
import io.aida.plato.model.PrivateMessageList;

public class CombinedFeedService {
    private final ConversationManager feed;
    private final UserApiClient session;

    public CombinedFeedService(Context context, OrganisationLevel level) {
        feed = new ConversationManager(context, level);
        session = new UserApiClient(context, level);
    }

    public void loadCombined(final ResultCallback<GroupList> callback)
    {
        feed.fetchConversations(new ResultCallback<ConversationList>() {
            @Override
            public void onResult(boolean isSuccess, final ConversationList value) {

                if(isSuccess){

                    // The list is final so that the nested message callback can keep adding to it
                    // after this callback has returned.
                    final GroupList combinedFeed = new GroupList();

                    for(Conversation topic : value){
                        combinedFeed.add(topic);
                    }

                    // Nesting the second fetch inside the first keeps the order fixed and means
                    // the callback fires only after both have finished.
                    session.fetchPrivateMessages(new ResultCallback<PrivateMessageList>() {
                        @Override
                        public void onResult(boolean isSuccess, PrivateMessageList value) {

                            if(isSuccess){

                                for(PrivateMessage message : value){
                                    combinedFeed.add(message);
                                }
                                callback.onResult(true, combinedFeed);
                            }else{
                                callback.onResult(false, null);
                            }
                        }
                    });


                }else{

                    callback.onResult(false , null);
                }



            }
        });
    }
}
