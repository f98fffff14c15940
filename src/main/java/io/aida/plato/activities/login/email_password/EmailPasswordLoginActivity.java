/*
 * Email and password login screen. setupViews finds the views and hides skip when the screen is
 * opened as a child or when the app's login config disables skipping. setupData wires login, the
 * keyboard's Done key, forgot-password, support and skip. attemptLogin checks the fields, shows
 * the overlay and authenticates. A confirmed user goes through openSplash, an unconfirmed one is
 * sent on to EmailConfirmActivity with the email, and a failure hides the overlay and shows the
 * showLoginError toast.
 */
package io.aida.plato.activities.login.email_password;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.activities.login.TroubleDialog;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailPasswordLoginActivity extends BaseLoginActivity {

    private UserApiClient authService;

    private Button loginButton;
    private Button skipButton;
    private Button resetButton;
    private Button helpButton;

    private EditText emailField;
    private EditText passwordField;
    private View overlay;
    private View loginContainer;
    private TextView overlayText;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_password_login);

        authService = new UserApiClient(this, level5);
        loginButton = (Button) findViewById(R.id.login);
        resetButton = (Button) findViewById(R.id.reset);
        skipButton = (Button) findViewById(R.id.skip_login);
        helpButton = (Button) findViewById(R.id.have_trouble);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);

        App app = level5.createStore(this).current();

        // getExtras() must be non-null, so every launcher has to put at least one extra; the shown
        // callers put "level". Example: when opened from signup, isChild is true, so skip is
        // hidden even when the config allows skipping. The reset button is then centred instead.
        if (getIntent().getExtras().getBoolean("isChild", false) || !app.getLoginConfig().isSkipEnabled()) {
            skipButton.setVisibility(View.GONE);
            resetButton.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setupData() {

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
                // Only the Done action triggers login. Returning false leaves the event
                // unconsumed, so the default editor handling still runs.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailPasswordLoginActivity.this, EmailRequestResetPasswordActivity.class);
                // The current email text, possibly empty, is passed on as the "email" extra next
                // to the level.
                new IntentBuilder(intent)
                        .putParcelable("level", level5)
                        .putString("email", emailField.getText().toString())
                        .apply();
                startActivity(intent);
                // finish() drops this screen, so back from the reset screen does not return here.
                finish();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TroubleDialog.show(EmailPasswordLoginActivity.this, level5);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayText.setText(strings11.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });
    }

    private void attemptLogin() {

        final String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (email.trim().isEmpty() || password.trim().isEmpty() || !StringUtils.isValidEmail(email.trim())) {
            Toasts.showSecondaryToast(this, strings11.getString("login.message.validation"));
            return;
        }

        // The overlay blocks the form during the request and is hidden only on failure, since both
        // success paths leave this screen.
        overlay.setVisibility(View.VISIBLE);

        authService.authenticateEmailPassword(email, password, new IndexedResultCallback<User>() {
            @Override
            public void onResult(boolean success, int statusCode, User responseContent) {
                if (success) {
                    // If it's not confirmed, show confirmation screen
                    if (responseContent.isConfirmed()) {
                        openSplash();
                    } else {
                        // Unconfirmed users see a code-sent notice, and the confirm screen
                        // receives the same email typed here, which it sends with the code.
                        Toasts.showAltToast(EmailPasswordLoginActivity.this, strings11.getString("login.message.code_sent"));
                        Intent intent = new Intent(EmailPasswordLoginActivity.this, EmailConfirmActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level5)
                                .putString("email", email)
                                .apply();
                        startActivity(intent);
                        finish();
                    }
                } else {
                    overlay.setVisibility(View.GONE);
                    // Example: status 403 shows the locked message; any other failing code shows
                    // the generic login error.
                    showLoginError(statusCode);
                }
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refresh() {

        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette2.primaryDarkColor());
        }

        palette2.applySecondaryButtons(Arrays.asList(loginButton));
        // The first view is cast so that Arrays.asList infers List<TextView> across the EditText
        // and Button elements.
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) emailField, passwordField, resetButton, skipButton, helpButton), new ArrayList<TextView>());

        emailField.setHint(strings11.getString("login.labels.email"));
        passwordField.setHint(strings11.getString("login.labels.password"));

        loginButton.setText(strings11.getString("login.labels.login"));
        skipButton.setText(strings11.getString("login.labels.skip"));
        resetButton.setText(strings11.getString("login.labels.forgot_password"));
        overlayText.setText(strings11.getString("login.labels.logging_in"));
        helpButton.setText(strings11.getString("login.labels.contact_support"));
    }
}
