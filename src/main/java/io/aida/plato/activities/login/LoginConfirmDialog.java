package io.aida.plato.activities.login;

import android.content.Context;
import android.content.DialogInterface;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.util.Action;

public class LoginConfirmDialog  {

    public static void show2(final Context context, final OrganisationLevel level, Action action) {

        final StringResolver strings = new StringResolver(context, level);
        android.support.v7.app.b_2.a_2 builder = new android.support.v7.app.b_2.a_2(context);
        builder.b(strings.getString("login.alert.message")).a(strings.getString("login.labels.login"));
        builder.a(strings.getString("login.alert.btn"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                de.a.a.c_2.a().c(new LoginRequestEvent(level));
            }
        });
        builder.b(strings.getString("login.alert.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (action != null){
                    action.execute();
                }
            }
        });
        builder.b().show();
    }
}
