/*
 * Takes the reset code, phone number and new PIN and submits them through UserApiClient.resetPin.
 * On success it opens the splash screen. On failure it hides the overlay and shows a "locked"
 * message for HTTP 403 or a general error otherwise. The phone field is prefilled from the "phone"
 * intent extra when that value is non-empty.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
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
import io.aida.plato.model.User;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PhoneResetPinActivity extends BaseLoginActivity {

    private UserApiClient pinResetter;

    private Button resetButton;
    private EditText codeEdit;
    private EditText pinEdit;
    private View overlay;
    private TextView overlayText;
    private EditText phoneEdit;
    private View loginContainer;

    /**
     * Read once in setupViews and used only to prefill the field; submitReset reads the field
     * instead.
     */
    private String phone;

    @Override
    public void setupViews() {
        setContentView(R.layout.phone_reset_pin);

        // With no default given, a missing "phone" key yields null here. The activity must still
        // be started with extras.
        phone = getIntent().getExtras().getString("phone");

        pinResetter = new UserApiClient(this, level);

        resetButton = (Button) findViewById(R.id.reset);
        codeEdit = (EditText) findViewById(R.id.code);
        phoneEdit = (EditText) findViewById(R.id.phone);
        pinEdit = (EditText) findViewById(R.id.pin);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
    }

    @Override
    public void setupData() {


        if(StringUtils.isNotEmpty(phone)){
            phoneEdit.setText(phone);
        }

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReset();
            }
        });

        // Only the PIN field's Done action submits; Done in the code or phone fields does nothing
        // here.
        pinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitReset();
                }
                return false;
            }
        });
    }

    private void submitReset() {
        String code = codeEdit.getText().toString();
        // This local shadows the field, so the number sent is the current text, including any
        // edits to the prefilled value.
        String phone = phoneEdit.getText().toString();
        String pin = pinEdit.getText().toString();
        // All three values are required after trimming, and any blank one shows the same
        // validation toast. The values are sent untrimmed.
        if (code.trim().isEmpty() || pin.trim().isEmpty() || phone.trim().isEmpty()) {
            Toasts.showSecondaryToast(this, strings.getString("reset_pin.message.validation_phone"));
            return;
        }

        // Left visible on success while the splash opens; hidden only in the failure branch so the
        // form can be used again.
        overlay.setVisibility(View.VISIBLE);

        pinResetter.resetPin(code, phone, pin, new IndexedResultCallback<User>() {
            @Override
            public void onResult(boolean success, int statusCode, User user) {
                if(success){
                    openSplash();
                }
                else{
                    overlay.setVisibility(View.GONE);
                    // A 403 status is reported as "locked", and every other failure, whatever its
                    // status, gets the general error.
                    if (statusCode == 403) {
                        Toasts.showToast(PhoneResetPinActivity.this, strings.getString("reset_pin.message.locked"));
                    } else {
                        Toasts.showToast(PhoneResetPinActivity.this, strings.getString("reset_pin.message.error"));
                    }
                }
            }
        });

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
        palette2.applyCardAndTexts(loginContainer, Arrays.asList(codeEdit, phoneEdit, pinEdit), new ArrayList<TextView>());


        phoneEdit.setHint(strings.getString("reset_pin.labels.phone"));
        codeEdit.setHint(strings.getString("reset_pin.labels.code"));
        // The PIN field's hint uses the "new_password" string key.
        pinEdit.setHint(strings.getString("reset_pin.labels.new_password"));
        resetButton.setText(strings.getString("reset_pin.labels.reset"));

    }

}
