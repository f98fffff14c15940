/*
 * Repository for learning modules. It is a BaseRepository backed by a LessonStore, and its getPath
 * returns "lessons".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.LessonStore;

public class LessonsRepository extends BaseRepository<LearningModuleList> {
    public LessonsRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new LessonStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "lessons";
    }
}
