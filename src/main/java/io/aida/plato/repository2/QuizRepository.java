/*
 * Loads quizzes through BaseRepository from the "quizzes" path and caches them in a QuizStore
 * bound to the endpoint and configuration. The constructor also creates a UserApiClient for the
 * same configuration.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.QuizList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.QuizStore;

public class QuizRepository extends BaseRepository<QuizList> {
    private final UserApiClient dataManager;

    public QuizRepository(Context context, String endpoint, OrganisationLevel configuration) {
        // The store is built inline because the super constructor call must come before the client
        // field is assigned.
        super(context, endpoint, configuration, new QuizStore(context, endpoint, configuration));
        dataManager = new UserApiClient(context, configuration);
    }

    @Override
    protected String getPath() {
        return "quizzes";
    }
}
