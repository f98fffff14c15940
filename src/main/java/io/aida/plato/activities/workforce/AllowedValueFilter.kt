/*
 * Keeps a NamedEntity only when its id equals one of the allowed strings; the scan stops at the
 * first match, and an empty array rejects all.
 */
package io.aida.plato.activities.workforce

import io.aida.plato.model.NamedEntity
import io.aida.plato.util.collections.Predicate

class AllowedValueFilter (private val allowedValues : Array<String>) : Predicate<NamedEntity> {

    override fun test(input: NamedEntity): Boolean {
        for (id in allowedValues) {
            if (input.getId() == id) {
                return true
            }
        }
        return false
    }

}
