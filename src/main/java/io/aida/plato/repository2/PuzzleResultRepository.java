/*
 * Fetches and keeps the current attendee's result for one puzzle through ItemRepository. It uses a
 * UserPuzzleResultStore keyed by attendee identity and endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PuzzleMove;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserPuzzleResultStore;

/**
 * Repository for storing the player's results
 */

public class PuzzleResultRepository extends ItemRepository<PuzzleMove> {
    public PuzzleResultRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new UserPuzzleResultStore(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration), endpoint));
    }

    @Override
    public String buildPath(String id) {
        // The URL is built per puzzle id under the endpoint, so id 42 gives
        // /puzzles/42/puzzle_results.
        return config2.toJsonUrl(endpoint, String.format("/puzzles/%s/puzzle_results", id));
    }
}
