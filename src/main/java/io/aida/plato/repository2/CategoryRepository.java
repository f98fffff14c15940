/*
 * Loads the organisation's category list through DefaultRepository from the "categories" path and
 * keeps it in an OrganisationCategoryStore; no endpoint scope is taken.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.CategoryList;
import io.aida.plato.data.base.DefaultRepository;
import io.aida.plato.store.OrganisationCategoryStore;

public class CategoryRepository extends DefaultRepository<CategoryList> {

    public CategoryRepository(Context c, OrganisationLevel config) {
        super(c, config, new OrganisationCategoryStore(c, config));
    }

    @Override
    protected String getPath() {
        return "categories";
    }
}
