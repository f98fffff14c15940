/*
 * Stores challenge content for one feature and organisation level, turning saved JSON array text
 * into a ChallengeList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ChallengeList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ChallengeStore extends FeatureRepository {

    public ChallengeStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "challenges";
    }

    public ChallengeList fromJson(String json) {
        // A null string gives an empty ChallengeList, so callers never get null back.
        if (json == null) {
            return new ChallengeList();
        } else {
            return new ChallengeList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
