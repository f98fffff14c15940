/*
 * Listens for multi-item selections from a MultiSpinner and keeps the JobField it was created for.
 */
package io.aida.plato.activities.workforce

import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.model.JobField

class MultiSpinnerSelectionListener(private val field : JobField) : MultiSpinner.MultiSelectionListener {
    override fun onItemsSelected(selected: BooleanArray?) {
        if(field.isDataTypeOne){

        }
    }
}
