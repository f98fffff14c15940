/*
 * Registers a new account with name, phone and PIN, plus an email address when the organisation's
 * login config enables email. onCreate loads the current organisation config, which both
 * setupViews and attemptSignup read. attemptSignup validates the fields for the active mode and
 * checks the email domain against an optional allow list. It then disables the sign-up button and
 * calls signUpWithPhonePin. A confirmed result opens the splash, an unconfirmed one moves to
 * PhoneConfirmActivity with the phone, and a failure restores the form with an error toast. The
 * login button switches to PhonePinLoginActivity as a child screen.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhonePinSignupActivity extends BaseLoginActivity {

    private UserApiClient loginService;
    private EditText nameInput;
    private EditText emailInput;
    private EditText pinInput;
    private EditText phoneInput;
    private Button loginButton;
    private Button signUpButton;
    private View overlay;
    /**
     * This is the current organisation App config, set in onCreate. Its login config decides
     * whether email is shown and required, and which email domains are accepted.
     */
    private App config;
    private View loginContainer;
    private TextView overlayText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganisationService orgService = new OrganisationService(this, level5);
        config = orgService.current();
    }

    @Override
    public void setupViews() {
        setContentView(R.layout.phone_pin_signup);

        loginService = new UserApiClient(this, level5);

        signUpButton = (Button) findViewById(R.id.sign_up);
        loginButton = (Button) findViewById(R.id.login);

        // inputs
        emailInput = (EditText) findViewById(R.id.email);
        phoneInput = (EditText) findViewById(R.id.phone);

        nameInput = (EditText) findViewById(R.id.name);
        pinInput = (EditText) findViewById(R.id.pin);

        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);

        // GONE removes the email field from the layout entirely when email is not part of signup.
        if (config.getLoginConfig().isEmailEnabled()) {
            emailInput.setVisibility(View.VISIBLE);
        } else {
            emailInput.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupData() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignup();
            }
        });

        // Done on the PIN field submits the form. Returning false keeps the editor's default
        // handling.
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptSignup();
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhonePinSignupActivity.this, PhonePinLoginActivity.class);
                // isChild=true makes the login screen hide its skip button. Finishing afterwards
                // drops this signup screen from the back stack.
                new IntentBuilder(intent)
                        .putParcelable("level", level5)
                        .putBoolean("isChild", true)
                        .apply();
                startActivity(intent);
                finish();
            }
        });

    }

    private void attemptSignup() {
        // Unlike the login screens, every value is trimmed before both validation and sending, so
        // " 555 " is submitted as "555".
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();

        final String phone = phoneInput.getText().toString().trim();
        String pin = pinInput.getText().toString().trim();

        // Email mode requires all four fields and a valid email address, and both failures show
        // the same validation_phone_pin message.
        if (config.getLoginConfig().isEmailEnabled() == true) {
            if (StringUtils.isEmpty(email) || StringUtils.isEmpty(phone) || StringUtils.isEmpty(pin) || StringUtils.isEmpty(name)) {
                Toasts.showSecondaryToast(this, strings.getString("sign_up.message.validation_phone_pin"));
                return;
            } else if (!StringUtils.isValidEmail(email.trim())) {
                Toasts.showSecondaryToast(this, strings.getString("sign_up.message.validation_phone_pin"));
                return;
            } else {
                String domain = email.substring(email.indexOf('@') + 1);
                List<String> allowedDomains = config.getLoginConfig().getAllowedDomains();
                if (allowedDomains.isEmpty() || allowedDomains.contains(domain)) {
                    // all good

                } else {
                    Toasts.showToast(this, strings.getString("sign_up.message.validation_domain"));
                    return;
                }
            }
        } else {
            // Without email, the email text is neither required nor validated, but it is still
            // passed to signUpWithPhonePin as it stands.
            if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(pin) || StringUtils.isEmpty(name)) {
                Toasts.showSecondaryToast(this, strings.getString("sign_up.message.validation_phone_pin"));
                return;
            }
        }

        overlay.setVisibility(View.VISIBLE);

        // The button is disabled and dimmed to half opacity while the request runs, so repeated
        // taps cannot send duplicate signups. The callback restores it on every outcome.
        signUpButton.setEnabled(false);
        signUpButton.setAlpha(0.5f);

        loginService.signUpWithPhonePin(name, email, phone, pin, new IndexedResultCallback<User>() {
            @Override
            public void onResult(boolean success, int responseCode, User result) {
                signUpButton.setEnabled(true);
                signUpButton.setAlpha(1);
                if (success) {
                    // This branches like phone login: a confirmed account goes straight to the
                    // splash, and an unconfirmed one goes to code entry with this phone, after
                    // which this screen finishes.
                    if (result.isConfirmed()) {
                        openSplash();
                    } else {
                        Toasts.showAltToast(PhonePinSignupActivity.this, strings.getString("sign_up.message.code_sent_phone"));
                        Intent intent = new Intent(PhonePinSignupActivity.this, PhoneConfirmActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level5)
                                .putString("phone", phone)
                                .apply();
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // The overlay is hidden only on failure. responseCode is not used, so every
                    // error shows sign_up.message.error.
                    overlay.setVisibility(View.GONE);
                    Toasts.showToast(PhonePinSignupActivity.this, strings.getString("sign_up.message.error"));
                }
            }
        });
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // The window calls run only on API 21 or later, setting the status bar to the palette's
        // dark primary colour.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());
        }

        palette.applySecondaryButtons(Arrays.asList(signUpButton));

        palette.applyCardAndTexts(loginContainer, Arrays.<TextView>asList(emailInput, pinInput, nameInput, loginButton, phoneInput), new ArrayList());

        emailInput.setHint(strings.getString("sign_up.labels.email"));
        phoneInput.setHint(strings.getString("sign_up.labels.phone"));
        pinInput.setHint(strings.getString("sign_up.labels.pin"));
        loginButton.setText(strings.getString("login.labels.login"));
        signUpButton.setHint(strings.getString("sign_up.labels.sign_up"));
        nameInput.setHint(strings.getString("sign_up.labels.name"));
    }

}
