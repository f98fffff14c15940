/*
 * Loads the survey list through BaseRepository from a SurveyStore, with the request path set to
 * surveys.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.ItemList3;
import io.aida.plato.store.SurveyStore;

public class SurveyRepository extends BaseRepository<ItemList3> {

    private final UserApiClient userProvider;

    public SurveyRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new SurveyStore(context, endpoint, config));

        userProvider = new UserApiClient(context, config);
    }

    @Override
    protected String getPath() {
        return "surveys";
    }
}
