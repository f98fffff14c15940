/*
 * Builds and shows a support-contact dialog for an organisation level. It reads the current app's
 * support email and phone from its settings, themes the card, texts and icons with the level's
 * styler, and hides whichever contact card has no value. Tapping the phone card opens the dialer
 * with the number filled in. Tapping the email card starts a send intent addressed to support,
 * with a subject that begins with the app name.
 */
package io.aida.plato.activities.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.App;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TroubleDialog {

    static public void show(Context context, OrganisationLevel level) {

        // app and strings are final because the email click listener reads them after show has
        // returned.
        final App app = new OrganisationService(context, level).current();
        final ThemeStyler themeStyler = new ThemeStyler(context, level);
        final StringResolver strings = new StringResolver(context, level);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.having_trouble_dialog);

        View container = dialog.findViewById(R.id.container);
        View phoneCard = dialog.findViewById(R.id.phone_card);
        View emailCard = dialog.findViewById(R.id.email_card);

        ImageView phoneIcon = dialog.findViewById(R.id.phone_icon);
        ImageView emailIcon = dialog.findViewById(R.id.email_icon);

        TextView message = dialog.findViewById(R.id.message);
        TextView phone = dialog.findViewById(R.id.phone);
        TextView email = dialog.findViewById(R.id.email);

        // Styles the container card and the message, email and phone texts with the level's theme.
        themeStyler.applyCardAndTexts(container, Arrays.asList(message, email, phone), new ArrayList<>());

        // Both icons are tinted with the theme's secondary colour rather than kept in their drawn
        // colour.
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.phone_black_filled, themeStyler.secondaryColor()));
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.email_black_filled, themeStyler.secondaryColor()));
        message.setText(strings.getString("global.labels.support"));

        final String supportEmail = app.getSettings().getSupportEmail();
        final String supportPhone = app.getSettings().getSupportPhone();

        // When StringUtils.isEmpty reports no address, the whole card is hidden, so its click
        // listener below cannot be reached.
        if (StringUtils.isEmpty(supportEmail)) {
            emailCard.setVisibility(View.GONE);
        } else {
            email.setText(supportEmail);
        }

        // The phone card follows the same rule: no number means no visible card and no dial
        // action.
        if (StringUtils.isEmpty(supportPhone)) {
            phoneCard.setVisibility(View.GONE);
        } else {
            phone.setText(supportPhone);
        }

        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number prefilled and does not place
                // the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportPhone));
                context.startActivity(intent);
            }
        });

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:" + supportEmail));
                // On Android, setType clears the data URI set just above, so the recipient
                // actually comes from EXTRA_EMAIL. The message/rfc822 type narrows the chooser to
                // apps that handle email messages.
                emailIntent.setType("message/rfc822");
                new IntentBuilder(emailIntent)
                        .putStringArray(Intent.EXTRA_EMAIL, new String[]{supportEmail})
                        .putString(Intent.EXTRA_SUBJECT, "[" + app.getName() + "] " + strings.getString("support_modal.labels.subject"))
                        .putString(Intent.EXTRA_TEXT, "")
                        .apply();
                context.startActivity(emailIntent);
            }
        });

        dialog.show();
    }
}
