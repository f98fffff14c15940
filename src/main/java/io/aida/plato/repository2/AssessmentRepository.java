/*
 * Loads the assessment list through the shared BaseRepository flow, backed by an AssessmentStore
 * for the same endpoint and config, with the request path set to assessments.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.AssessmentList;
import io.aida.plato.store.AssessmentStore;

public class AssessmentRepository extends BaseRepository<AssessmentList> {

    private final UserApiClient userProvider;

    public AssessmentRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new AssessmentStore(context, endpoint, config));

        this.userProvider = new UserApiClient(context, config);
    }

    @Override
    protected String getPath() {
        return "assessments";
    }
}
