/*
 * Stores private messages for one feature, turning saved JSON array text into a PrivateMessageList
 * through the user repository's parse hook.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PrivateMessageList;
import io.aida.plato.repository.UserRepository;
import io.aida.plato.util.json.JsonParser;

public class PrivateMessageStore extends UserRepository {

    public PrivateMessageStore(Context context, OrganisationLevel orgLevel, String featureId) {
        // The constructor takes orgLevel before featureId, but the base class receives featureId
        // first.
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "private_messages";
    }

    public PrivateMessageList fromJson(String json) {
        // A null string gives an empty PrivateMessageList, so callers never get null back.
        if (json == null) {
            return new PrivateMessageList();
        } else {
            return new PrivateMessageList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
