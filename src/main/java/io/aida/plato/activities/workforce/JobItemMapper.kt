/*
 * Turns a JobCategory into a NamedEntity by building a JSON object with the category id as "id"
 * and its title as "name".
 */
package io.aida.plato.activities.workforce

import io.aida.plato.model.JobCategory
import io.aida.plato.model.NamedEntity
import io.aida.plato.util.collections.Mapper
import io.aida.plato.util.json.JsonBuilder

class JobItemMapper : Mapper<JobCategory, NamedEntity>() {

    override fun map(input : JobCategory): NamedEntity? {
        return NamedEntity(JsonBuilder().put("id", input.categoryId).put("name", input.title).build())
    }

}
