/*
 * Stores web view links for one feature and organisation level, turning saved JSON array text into
 * a LinkList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.LinkList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class WebViewStore extends FeatureRepository {

    public WebViewStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "web_views";
    }

    public LinkList fromJson(String json) {
        // A null string gives an empty LinkList, so callers never get null back.
        if (json == null) {
            return new LinkList();
        } else {
            return new LinkList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
