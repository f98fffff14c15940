/*
 * Stores job entries for one feature and organisation level, turning saved JSON array text into a
 * DatedEntryList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.DatedEntryList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class JobStore extends FeatureRepository {

    public JobStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "jobs";
    }

    public DatedEntryList fromJson(String json) {
        // A null string gives an empty DatedEntryList, so callers never get null back.
        if (json == null) {
            return new DatedEntryList();
        } else {
            return new DatedEntryList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
