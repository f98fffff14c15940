/*
 * Shared single-choice spinner listener that ignores every selected index.
 */
package io.aida.plato.activities.workforce

import io.aida.plato.components.dialogpinners.SingleSpinner

object SingleSpinnerSelectionListenerE : SingleSpinner.SingleSelectionListener {
    override fun onItemSelected(i: Int) {
    }
}
