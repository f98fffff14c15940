/*
 * Confirms a phone number by sending the typed code, together with the phone from the launching
 * intent, to confirmPhone. It reuses the email_confirm layout and the confirm_email strings. A
 * successful confirmation opens the splash. A failure hides the overlay and shows a locked message
 * for response code 403, or a general error otherwise.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class PhoneConfirmActivity extends BaseLoginActivity {

    private UserApiClient loginService;
    private EditText codeInput;

    private Button confirmButton;

    /**
     * This is the phone number under confirmation, read from the "phone" extra.
     * PhonePinLoginActivity and PhonePinSignupActivity both put it there, with the level extra,
     * before starting this screen.
     */
    private String phone;

    private View overlay;
    private View loginContainer;
    private TextView overlayText;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_confirm);

        // The launching intent must carry extras, since the Bundle from getExtras() is used
        // directly.
        phone = getIntent().getExtras().getString("phone");

        loginService = new UserApiClient(this, level5);

        // The confirm action is bound to the layout's button with id reset.
        confirmButton = (Button) findViewById(R.id.reset);

        // inputs
        codeInput = (EditText) findViewById(R.id.code);

        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
    }

    @Override
    public void setupData() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCode();
            }
        });
    }

    private void confirmCode() {
        String code = codeInput.getText().toString();

        // A whitespace-only code is rejected locally, but the raw untrimmed text is what gets
        // sent.
        if (code.trim().isEmpty()) {
            Toasts.showSecondaryToast(this, strings.getString("confirm_email.message.validation"));
        } else {

            overlay.setVisibility(View.VISIBLE);

            loginService.confirmPhone(code, phone, new IndexedResultCallback<User>() {
                @Override
                public void onResult(boolean success, int responseCode, User data) {
                    if (success) {
                        openSplash();
                    } else {
                        overlay.setVisibility(View.GONE);
                        // Only 403 selects the locked message. For example, a 403 answer shows
                        // confirm_email.message.locked, while 400 or 500 show
                        // confirm_email.message.error.
                        if (responseCode == 403) {
                            Toasts.showToast(PhoneConfirmActivity.this, strings.getString("confirm_email.message.locked"));
                        } else {
                            Toasts.showToast(PhoneConfirmActivity.this, strings.getString("confirm_email.message.error"));
                        }
                    }
                }
            });
        }
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // The window calls run only on API 21 or later. The system-bar flag must be set and
        // translucency cleared before the status bar colour shows.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());
        }

        palette.applySecondaryButtons(Arrays.asList(confirmButton));

        palette.applyCardAndTexts(loginContainer, Arrays.<TextView>asList(codeInput), new ArrayList());

        codeInput.setHint(strings.getString("confirm_email.labels.code"));
        confirmButton.setText(strings.getString("confirm_email.labels.confirm"));
    }
}
