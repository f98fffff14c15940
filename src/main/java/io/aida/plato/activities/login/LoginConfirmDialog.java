/*
 * Shows a localized confirmation alert asking the user to log in for a given organisation level.
 * Confirming posts a LoginRequestEvent carrying that level to the default EventBus, so whichever
 * subscriber is registered carries out the login. Cancelling runs the optional callback.
 */
package io.aida.plato.activities.login;

import android.content.Context;
import android.content.DialogInterface;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.util.Action;

public class LoginConfirmDialog  {

    public static void show2(final Context context, final OrganisationLevel level, Action action) {

        final StringResolver strings = new StringResolver(context, level);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage(strings.getString("login.alert.message")).setTitle(strings.getString("login.labels.login"));
        builder.setPositiveButton(strings.getString("login.alert.btn"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The listener captures the level passed to show2, so the event carries that exact
                // level.
                de.greenrobot.event.EventBus.getDefault().post(new LoginRequestEvent(level));
            }
        });
        builder.setNegativeButton(strings.getString("login.alert.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The action is optional; with null, cancel just dismisses the dialog.
                if (action != null){
                    action.execute();
                }
            }
        });
        builder.create().show();
    }
}
