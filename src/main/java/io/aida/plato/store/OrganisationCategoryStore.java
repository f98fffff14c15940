/*
 * Stores organisation categories per organisation level only, with no feature id. It names its
 * table through getTableName and turns saved JSON array text into a CategoryList.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.CategoryList;
import io.aida.plato.repository.EntityRepository;
import io.aida.plato.util.json.JsonParser;

public class OrganisationCategoryStore extends EntityRepository {

    public OrganisationCategoryStore(Context context, OrganisationLevel orgLevel) {
        super(context, orgLevel);
    }

    @Override
    protected String getTableName() {
        return "organisation_categories";
    }

    public CategoryList fromJson(String json) {
        // A null string gives an empty CategoryList, so callers never get null back.
        if (json == null) {
            return new CategoryList();
        } else {
            return new CategoryList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
