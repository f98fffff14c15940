/*
 * Asks for a phone number and requests a PIN reset code for it through UserApiClient. A successful
 * request, or a tap on "enter code", opens PhoneResetPinActivity with the typed phone and closes
 * this screen. The overlay covers the form while a request is in flight and is hidden again only
 * on failure, so the user can retry. The phone field is prefilled from the "phone" intent extra.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PhoneRequestResetPinActivity extends BaseLoginActivity {

    private UserApiClient pinRequester;

    private Button resetButton;
    private Button enterCodeButton;
    private EditText phoneEdit;
    private View overlay;
    private TextView overlayText;
    private View loginContainer;

    @Override
    public void setupViews() {
        setContentView(R.layout.phone_request_reset_pin);

        pinRequester = new UserApiClient(this, level);

        resetButton = (Button) findViewById(R.id.reset);
        enterCodeButton = (Button) findViewById(R.id.enter_code);
        phoneEdit = (EditText) findViewById(R.id.phone);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);

        // The activity must be started with extras, because getExtras() is dereferenced directly.
        // A missing "phone" key leaves the field empty.
        String phone = getIntent().getExtras().getString("phone", "");
        phoneEdit.setText(phone);
    }

    @Override
    public void setupData() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestReset();
            }
        });

        // Only the keyboard's Done action submits; other editor actions are ignored.
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestReset();
                }
                // Returning false leaves the event unconsumed, so the system's default Done
                // handling still runs after the request starts.
                return false;
            }
        });

        enterCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResetPin();
            }
        });
    }

    private void requestReset() {
        String phone = phoneEdit.getText().toString();
        // A blank or whitespace-only number is rejected with a toast and nothing is sent. A number
        // that passes is sent untrimmed.
        if (phone.trim().isEmpty()) {
            Toasts.showSecondaryToast(this, strings.getString("forgot_pin.message.validation_phone"));
            return;
        }
        // Shown before the call and hidden only in the failure branch. On success the activity
        // finishes, so the overlay is never hidden.
        overlay.setVisibility(View.VISIBLE);

        pinRequester.requestPhoneReset(phone, new ResultCallback<Void>() {
            @Override
            public void onResult(boolean success, Void object) {
                if (success) {
                    Toasts.showAltToast(PhoneRequestResetPinActivity.this, strings.getString("forgot_pin.message.token_sent_phone"));
                    // Moves straight on to code entry once the code is sent, passing along the
                    // same phone text.
                    openResetPin();
                } else {
                    overlay.setVisibility(View.GONE);
                    Toasts.showToast(PhoneRequestResetPinActivity.this, strings.getString("forgot_pin.message.error_phone"));
                }
            }
        });
    }

    /**
     * Uses whatever is in the phone field at the moment, validated or not, because the "enter
     * code" button reaches here without the blank check. finish() keeps this screen off the back
     * stack.
     */
    private void openResetPin() {
        Intent intent = new Intent(this, PhoneResetPinActivity.class);
        new IntentBuilder(intent)
                .putParcelable("level", level)
                .putString("phone", phoneEdit.getText().toString())
                .apply();
        startActivity(intent);
        finish();
    }


    @TargetApi(21)
    @Override
    public void refresh() {

        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(palette2.primaryDarkColor());
        }

        palette2.applySecondaryButtons(Arrays.asList(resetButton));
        // The phone field and the "enter code" button are styled as card texts, and only the reset
        // button as a secondary button.
        palette2.applyCardAndTexts(loginContainer, Arrays.asList(phoneEdit, enterCodeButton), new ArrayList<TextView>());

        phoneEdit.setHint(strings.getString("login.labels.phone"));
        // "Enter code" gets its label as a hint, while the reset button gets real text.
        enterCodeButton.setHint(strings.getString("forgot_pin.labels.enter_code"));
        resetButton.setText(strings.getString("forgot_pin.labels.request"));

    }

}
