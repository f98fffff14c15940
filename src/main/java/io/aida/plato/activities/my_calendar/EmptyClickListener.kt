/*
 * A shared dialog click listener whose onClick does nothing.
 */
package io.aida.plato.activities.my_calendar

import android.content.DialogInterface

object EmptyClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {

    }
}
