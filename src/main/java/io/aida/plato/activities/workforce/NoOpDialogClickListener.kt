/*
 * Dialog click handler that ignores every click, even with a null dialog.
 */
package io.aida.plato.activities.workforce

import android.content.DialogInterface

object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
