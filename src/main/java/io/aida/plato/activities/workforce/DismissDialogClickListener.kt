/*
 * Dialog button handler that closes the dialog whichever button is pressed.
 */
package io.aida.plato.activities.workforce

import android.content.DialogInterface

object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
