package io.aida.plato.activities.workforce

import io.aida.plato.model.NamedEntity
import io.aida.plato.util.functions.Predicate

class AllowedValueFilter (private val allowedValues : Array<String>) : Predicate<NamedEntity>() {

    override fun matches(input: NamedEntity): Boolean {
        for (id in allowedValues) {
            if (input.getId() == id) {
                return true
            }
        }
        return false
    }

}
