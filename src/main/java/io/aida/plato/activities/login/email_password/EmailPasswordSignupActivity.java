/*
 * Email and password signup screen. The current app is loaded in onCreate for its login config,
 * and setupViews and setupData find the fields and wire sign-up, the keyboard's Done key and a
 * link to login. attemptSignUp trims and checks the name, email and password, and rejects email
 * domains outside a non-empty allowed list. It then disables the button and calls
 * signUpWithEmailPassword. A confirmed user goes through openSplash, an unconfirmed one to
 * EmailConfirmActivity with the email, and a failure hides the overlay and shows a generic error.
 */
package io.aida.plato.activities.login.email_password;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailPasswordSignupActivity extends BaseLoginActivity {

    private UserApiClient authService;

    private Button signUpButton;
    private Button loginButton;

    private EditText emailField;
    private EditText nameField;
    private EditText passwordField;

    private View overlay;

    private View loginContainer;
    private TextView overlayText;
    private App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app is set once super.onCreate returns and is read later by attemptSignUp for the
        // allowed domains.
        app = new OrganisationService(this, level5).current();
    }

    @Override
    public void setupViews() {
        setContentView(R.layout.email_password_signup);

        authService = new UserApiClient(this, level5);
        signUpButton = (Button) findViewById(R.id.sign_up);
        loginButton = (Button) findViewById(R.id.login);
        emailField = (EditText) findViewById(R.id.email);
        nameField = (EditText) findViewById(R.id.name);
        passwordField = (EditText) findViewById(R.id.password);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
    }

    @Override
    public void setupData() {

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignUp();
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptSignUp();
                }
                // Returning false leaves the Done event unconsumed so default editor handling
                // still runs after the attempt.
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is opened with isChild true, which hides its skip button, and finish()
                // drops signup from the back stack.
                Intent intent = new Intent(EmailPasswordSignupActivity.this, EmailPasswordLoginActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level5)
                        .putBoolean("isChild", true)
                        .apply();
                startActivity(intent);
                finish();
            }
        });
    }

    private void attemptSignUp() {

        // Unlike login, all three values are trimmed before both checking and sending, so "
        // secret " is submitted as "secret".
        String name = nameField.getText().toString().trim();
        final String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // Since the values are already trimmed, whitespace-only input counts as empty here.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password) || StringUtils.isEmpty(name) || !StringUtils.isValidEmail(email.trim())) {
            Toasts.showSecondaryToast(this, strings11.getString("sign_up.message.validation"));
            return;
        }

        String domain = email.substring(email.indexOf('@') + 1);
        List<String> allowedDomains = app.getLoginConfig().getAllowedDomains();
        // An empty allowed-domains list accepts any domain.
        if (!allowedDomains.isEmpty() && !allowedDomains.contains(domain)) {
            Toasts.showSecondaryToast(this, strings11.getString("sign_up.message.validation_domain"));
            return;
        }

        overlay.setVisibility(View.VISIBLE);
        // The button is dimmed and disabled while the request is pending so a second tap cannot
        // send a duplicate signup.
        signUpButton.setAlpha(0.5f);
        signUpButton.setEnabled(false);

        authService.signUpWithEmailPassword(name, email, password, new IndexedResultCallback<User>() {
            @Override
            public void onResult(boolean success, int statusCode, User responseContent) {

                // The button is restored before branching, so it is usable again after a failure
                // as well as on success.
                signUpButton.setEnabled(true);
                signUpButton.setAlpha(1f);

                if (success) {
                    // If it's not confirmed, show confirmation screen
                    if (responseContent.isConfirmed()) {
                        openSplash();
                    } else {
                        Toasts.showAltToast(EmailPasswordSignupActivity.this, strings11.getString("sign_up.message.code_sent"));
                        Intent intent = new Intent(EmailPasswordSignupActivity.this, EmailConfirmActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level5)
                                .putString("email", email)
                                .apply();
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Failure hides the overlay and, unlike login, shows one generic message
                    // whatever the status code.
                    overlay.setVisibility(View.GONE);
                    Toasts.showToast(EmailPasswordSignupActivity.this, strings11.getString("sign_up.message.error"));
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

        palette2.applySecondaryButtons(Arrays.asList(signUpButton));
        // The email field is cast so that Arrays.asList yields List<TextView> over the fields and
        // the login button.
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) emailField, passwordField, nameField, loginButton), new ArrayList<TextView>());

        emailField.setHint(strings11.getString("sign_up.labels.email"));
        passwordField.setHint(strings11.getString("sign_up.labels.password"));

        loginButton.setText(strings11.getString("login.labels.login"));
        // The sign-up label is set as a hint, so it shows only while the button has no text.
        signUpButton.setHint(strings11.getString("sign_up.labels.sign_up"));
        nameField.setHint(strings11.getString("sign_up.labels.name"));
    }
}
