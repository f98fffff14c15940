/*
 * Feature repository for the entity name "puzzles" that parses stored JSON array text into a
 * PuzzleList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PuzzleList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class PuzzleStore extends FeatureRepository<PuzzleList> {

    public PuzzleStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "puzzles";
    }

    /**
     * Null input, nothing stored, yields an empty PuzzleList rather than null.
     */
    public PuzzleList parseEntity(String json) {
        if(json == null) {
            return new PuzzleList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new PuzzleList(jsonArray);
    }
}
