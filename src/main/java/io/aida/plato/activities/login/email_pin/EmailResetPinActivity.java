/*
 * Finishes a PIN reset by sending the emailed code, the email address and a new PIN to the user
 * API client. The email field is prefilled from the "email" extra when that is non-blank. The
 * confirm button and the PIN field's Done action both run submitReset, which validates locally
 * first. On success the splash screen opens. On failure the overlay is removed, and a 403 status
 * gets the locked message while any other gets the generic error.
 */
package io.aida.plato.activities.login.email_pin;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.model.User;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailResetPinActivity extends BaseLoginActivity {

    private EditText codeField;

    private EditText emailField;

    private EditText pinField;

    private Button confirmButton;

    private View overlay;

    private View loginContainer;

    private TextView overlayText;

    private UserApiClient resetService;
    /**
     * Captured in setupViews and applied in setupData. It is null when the intent has no "email"
     * extra.
     */
    private String emailAddress;

    @Override
    public void setupViews() {
        // The title is set before the content view and is a fixed string, not a localized label.
        setTitle("Reset Pin");
        setContentView(R.layout.email_reset_pin);
        Bundle extras = getIntent().getExtras();
        // getExtras() has no null check, so this screen requires an intent that carries extras.
        emailAddress = extras.getString("email");

        resetService = new UserApiClient(this, level);
        // In this layout the confirm button is the view with id reset.
        confirmButton = (Button) findViewById(R.id.reset);
        codeField = (EditText) findViewById(R.id.code);
        emailField = (EditText) findViewById(R.id.email);
        pinField = (EditText) findViewById(R.id.pin);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
    }

    @Override
    public void setupData() {

        // Only a non-blank handed-over email replaces the field's content.
        if (StringUtils.isNotBlank(emailAddress)) emailField.setText(emailAddress);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReset();
            }
        });

        pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitReset();
                }
                return false;
            }
        });

    }

    private void submitReset() {
        String token = codeField.getText().toString();
        String email = emailField.getText().toString();
        String newPin = pinField.getText().toString();

        // Code, email and PIN must each be non-blank after trimming, and the trimmed email must
        // pass the validity check. For example, a code of "123" with an empty PIN shows the
        // validation toast and nothing is sent. The untrimmed values are what get sent.
        if (!token.trim().isEmpty()
                && !newPin.trim().isEmpty()
                && !email.trim().isEmpty()
                && StringUtils.isValidEmail(email.trim())) {

            overlay.setVisibility(View.VISIBLE);
            // The callback carries a status code next to the success flag, which is what separates
            // the locked case below.
            resetService.resetPinByEmail(token, email, newPin, new IndexedResultCallback<User>() {
                @Override
                public void onResult(boolean success, int statusCode, User value) {
                    if (success) {
                        // The overlay stays visible until the splash screen takes over.
                        openSplash();
                    } else {
                        overlay.setVisibility(View.GONE);

                        // 403 maps to reset_pin.message.locked; every other failure, whatever its
                        // status, maps to reset_pin.message.error.
                        if (statusCode == 403) {
                            Toasts.showToast(EmailResetPinActivity.this, strings.getString("reset_pin.message.locked"));

                        } else {
                            Toasts.showToast(EmailResetPinActivity.this, strings.getString("reset_pin.message.error"));
                        }
                    }
                }
            });
        } else {
            Toasts.showSecondaryToast(this, strings.getString("reset_pin.message.validation"));
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refresh() {
        int SDK_INT = AppConfig.INSTANCE.getSdkVersion();
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(palette2.primaryDarkColor());
        }

        palette2.applySecondaryButtons(Arrays.asList(confirmButton));
        // All three inputs are styled as card texts; confirm is the only secondary button.
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) codeField, (TextView) emailField, (TextView) pinField), new ArrayList<TextView>());

        emailField.setHint(strings.getString("reset_pin.labels.email"));
        codeField.setHint(strings.getString("reset_pin.labels.code"));
        pinField.setHint(strings.getString("reset_pin.labels.new_password"));
        confirmButton.setText(strings.getString("reset_pin.labels.reset"));


    }
}
