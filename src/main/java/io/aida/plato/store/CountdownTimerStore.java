/*
 * Stores countdown banners for one feature and organisation level, turning saved JSON array text
 * into a CountdownBannerList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.CountdownBannerList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class CountdownTimerStore extends FeatureRepository {

    public CountdownTimerStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "countdown_timers";
    }

    public CountdownBannerList fromJson(String json) {
        // A null string gives an empty CountdownBannerList, so callers never get null back.
        if (json == null) {
            return new CountdownBannerList();
        } else {
            return new CountdownBannerList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
