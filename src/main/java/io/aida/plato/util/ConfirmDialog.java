/*
 * Shows an OK/Cancel alert and reports the choice through a ResultCallback, with both button
 * captions looked up by key through a StringResolver built for the given organisation level.
 */
package io.aida.plato.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.repository2.ResultCallback;

public class ConfirmDialog {

    /**
     * Asks the user to confirm; the callback gets true on OK and false on cancel.
     */
    public static void showConfirmDialog(Context context, OrganisationLevel level, String title, String message, final ResultCallback<Void> callback) {
        StringResolver strings = new StringResolver(context, level);
        // The dialog stays cancelable, and closing it with Back or a tap outside runs neither
        // button listener, so the callback is then never called.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(strings.getString("global.labels.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Void slot is null in both listeners; only the boolean carries the
                        // answer.
                        callback.onResult(true, null);
                    }
                })
                .setNegativeButton(strings.getString("global.labels.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false, null);
                    }
                })
                .create()
                .show();
    }
}
