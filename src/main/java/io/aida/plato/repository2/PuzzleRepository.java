/*
 * Loads the puzzle list through BaseRepository, which works from the "puzzles" path and caches
 * results in a PuzzleStore bound to the same endpoint and configuration.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PuzzleList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.PuzzleStore;

/**
 * Puzzle Repository
 */

public class PuzzleRepository extends BaseRepository<PuzzleList> {
    public PuzzleRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new PuzzleStore(context, endpoint, configuration));
    }

    @Override
    protected String getPath() {
        return "puzzles";
    }
}
