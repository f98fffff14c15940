/*
 * Signs a user in with a phone number and PIN, and routes unconfirmed accounts to phone
 * confirmation. setupViews binds the widgets and hides skip when the intent's isChild flag is set
 * or the login config disables skipping. onResume replays a bottom-to-top entry animation on the
 * form. setupData wires login and the PIN field's Done action to attemptLogin, and sends the
 * reset-PIN button to PhoneRequestResetPinActivity with the typed phone. attemptLogin calls
 * authenticatePhone, then opens the splash, starts PhoneConfirmActivity, or shows an error chosen
 * by response code.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.activities.login.TroubleDialog;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class PhonePinLoginActivity extends BaseLoginActivity {

    private UserApiClient loginService;
    private EditText phoneInput;
    private EditText pinInput;
    private Button loginButton;
    private Button skipButton;
    private Button requestPinButton;
    private View overlay;
    private View loginContainer;
    private TextView overlayText;
    private Button haveTroubleButton;


    @Override
    public void setupViews() {
        setContentView(R.layout.phone_pin_login);

        loginService = new UserApiClient(this, level5);

        loginButton = (Button) findViewById(R.id.login);

        // inputs
        phoneInput = (EditText) findViewById(R.id.phone);
        pinInput = (EditText) findViewById(R.id.pin);

        // buttons
        haveTroubleButton = (Button) findViewById(R.id.have_trouble);
        requestPinButton = (Button) findViewById(R.id.reset);
        skipButton = (Button) findViewById(R.id.skip_login);


        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);

        loginContainer = findViewById(R.id.login_container);
        App config = level5.createStore(this).current();

        // isChild defaults to false, and PhonePinSignupActivity sets it to true when it opens this
        // screen. With isChild=true, skip is hidden even if skipping is enabled; with
        // isChild=false and skip enabled, skip is shown.
        boolean isChild = getIntent().getExtras().getBoolean("isChild", false);
        skipButton.setVisibility(isChild || !config.getLoginConfig().isSkipEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hiding, animating and then showing the container in one pass replays bottom_to_top_entry
        // on every resume, including when the user returns from another screen.
        loginContainer.setVisibility(View.GONE);

        Animation bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.bottom_to_top_entry);
        loginContainer.startAnimation(bottomUp);

        loginContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupData() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            }
        });

        requestPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhonePinLoginActivity.this, PhoneRequestResetPinActivity.class);
                // The typed phone, which may be empty, is forwarded as the "phone" extra along
                // with level.
                new IntentBuilder(intent)
                        .putParcelable("level", level5)
                        .putString("phone", phoneInput.getText().toString())
                        .apply();

                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the reset screen
                // does not return here.
                finish();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayText.setText(strings.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });

        haveTroubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TroubleDialog.show(PhonePinLoginActivity.this, level5);
            }
        });
    }

    private void attemptLogin() {
        // The variable is final so the anonymous callback below can capture it for the
        // confirmation intent.
        final String phone = phoneInput.getText().toString();
        String pin = pinInput.getText().toString();

        if (phone.trim().isEmpty() || pin.trim().isEmpty()) {
            Toasts.showSecondaryToast(this, strings.getString("login.message.validation"));
        } else {

            overlay.setVisibility(View.VISIBLE);

            loginService.authenticatePhone(phone, pin, new IndexedResultCallback<User>() {
                @Override
                public void onResult(boolean success, int responseCode, User user) {
                    if (success) {
                        // Success alone is not enough to proceed. An unconfirmed user is sent to
                        // PhoneConfirmActivity with this same phone, and this screen finishes with
                        // the overlay still shown.
                        if (user.isConfirmed()) {
                            openSplash();
                        } else {
                            Toasts.showToast(PhonePinLoginActivity.this, strings.getString("login.message.code_sent_phone"));
                            Intent intent = new Intent(PhonePinLoginActivity.this, PhoneConfirmActivity.class);
                            new IntentBuilder(intent)
                                    .putParcelable("level", level5)
                                    .putString("phone", phone)
                                    .apply();
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Only failures hide the overlay again; showLoginError picks the message
                        // from responseCode.
                        overlay.setVisibility(View.GONE);
                        showLoginError(responseCode);
                    }
                }
            });
        }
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

        phoneInput.setTypeface(getSecondaryFont());
        pinInput.setTypeface(getSecondaryFont());

        palette.applySecondaryButtons(Arrays.asList(loginButton));

        palette.applyCardAndTexts(loginContainer, Arrays.<TextView>asList(phoneInput, pinInput, skipButton, requestPinButton, haveTroubleButton), new ArrayList());

        phoneInput.setHint(strings.getString("login.labels.phone"));
        pinInput.setHint(strings.getString("login.labels.pin"));
        loginButton.setText(strings.getString("login.labels.login"));
        skipButton.setHint(strings.getString("login.labels.skip"));
        requestPinButton.setText(strings.getString("login.labels.request_pin"));
        overlayText.setText(strings.getString("login.labels.logging_in"));
        haveTroubleButton.setText(strings.getString("login.labels.contact_support"));
    }
}
