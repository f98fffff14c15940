/*
 * Feature repository for the entity name "my_contact_tags" that rebuilds a ContactList from stored
 * JSON array text.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ContactList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ContactTagStore extends FeatureRepository<ContactList> {

    public ContactTagStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "my_contact_tags";
    }

    /**
     * When nothing is stored the null input maps to an empty ContactList, never null.
     */
    public ContactList parseEntity(String json) {
        if(json == null) {
            return new ContactList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new ContactList(jsonArray);
    }

}
