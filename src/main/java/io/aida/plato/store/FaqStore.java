/*
 * Stores FAQ sections for one feature and organisation level, turning saved JSON array text into a
 * FaqSectionList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.FaqSectionList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class FaqStore extends FeatureRepository {

    public FaqStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "faqs";
    }

    public FaqSectionList fromJson(String content) {
        // A null string gives an empty FaqSectionList, so callers never get null back.
        if (content == null) {
            return new FaqSectionList();
        } else {
            return new FaqSectionList(JsonParser.parseArray(content));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
