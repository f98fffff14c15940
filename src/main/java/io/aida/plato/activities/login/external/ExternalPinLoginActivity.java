/*
 * Signs a user in with an identifier plus a PIN. setupViews binds the widgets, hides skip unless
 * the app's login config enables it, and slides the form up over one second. setupData wires
 * login, the PIN field's Done action, skip and the support dialog. attemptLogin requires both
 * fields, covers the form with the overlay and calls authenticateExternalPin. It then opens the
 * splash on success, or removes the overlay and hands the response code to showLoginError on
 * failure. refresh styles the window and sets every label, including the overlay's logging-in
 * text.
 */
package io.aida.plato.activities.login.external;

import android.annotation.TargetApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.activities.login.TroubleDialog;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class ExternalPinLoginActivity extends BaseLoginActivity {

    private UserApiClient loginService;
    /**
     * Despite its name, this field holds the external identifier. refresh gives it the
     * login.labels.external_id hint, and attemptLogin sends it as the first argument of
     * authenticateExternalPin.
     */
    private EditText emailInput;
    private EditText pinInput;
    private Button loginButton;
    private Button skipButton;
    private View overlay;
    private View loginContainer;
    private TextView overlayText;
    private Button haveTroubleButton;


    @Override
    public void setupViews() {
        setContentView(R.layout.external_pin_login);

        // This title is a fixed English string and is not looked up through strings like the other
        // labels.
        setTitle("Login with your Id and Pin");

        loginService = new UserApiClient(this, level5);

        loginButton = (Button) findViewById(R.id.login);

        // inputs
        emailInput = (EditText) findViewById(R.id.email);
        pinInput = (EditText) findViewById(R.id.pin);

        // buttons
        skipButton = (Button) findViewById(R.id.skip_login);


        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        haveTroubleButton = (Button) findViewById(R.id.have_trouble);
        loginContainer = findViewById(R.id.login_container);
        App config = level5.createStore(this).current();
        skipButton.setVisibility(config.getLoginConfig().isSkipEnabled() ? View.VISIBLE : View.GONE);

        // The login container slides in from below over 1000 ms each time setupViews runs.
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .playOn(loginContainer);
    }

    @Override
    public void setupData() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // Only the PIN field, the last input, submits on Done; Done on the identifier field does
        // nothing here. Returning false lets the editor still apply its default handling.
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping reuses the login overlay but replaces the logging-in text that refresh
                // put there with the skipping message.
                overlayText.setText(strings.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });

        haveTroubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TroubleDialog.show(ExternalPinLoginActivity.this, level5);
            }
        });
    }

    private void attemptLogin() {
        String email = emailInput.getText().toString();
        String pin = pinInput.getText().toString();

        // Each field is checked after trimming, so whitespace-only input gets the shared
        // login.message.validation toast and no request is made. The untrimmed values are what get
        // sent.
        if (email.trim().isEmpty() || pin.trim().isEmpty()) {
            Toasts.showSecondaryToast(this, strings.getString("login.message.validation"));
        } else {

            overlay.setVisibility(View.VISIBLE);

            loginService.authenticateExternalPin(email, pin, new IndexedResultCallback<User>() {
                @Override
                public void onResult(boolean success, int responseCode, User externalUser) {
                    if (success) {
                        openSplash();
                    } else {
                        // The overlay is removed first so the form is usable again. showLoginError
                        // then picks the message from responseCode.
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
        // This is the same guarded status bar setup as the other login screens: it runs only on
        // API 21 or later, where setStatusBarColor exists.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());
        }

        emailInput.setTypeface(getSecondaryFont());
        pinInput.setTypeface(getSecondaryFont());

        palette.applySecondaryButtons(Arrays.asList(loginButton));

        palette.applyCardAndTexts(loginContainer, Arrays.<TextView>asList(emailInput, pinInput, skipButton, haveTroubleButton), new ArrayList());

        emailInput.setHint(strings.getString("login.labels.external_id"));
        pinInput.setHint(strings.getString("login.labels.pin"));
        loginButton.setText(strings.getString("login.labels.login"));
        skipButton.setText(strings.getString("login.labels.skip"));
        // The overlay starts with the logging-in text here, and the skip handler later overwrites
        // it.
        overlayText.setText(strings.getString("login.labels.logging_in"));
        haveTroubleButton.setText(strings.getString("login.labels.contact_support"));
    }
}
