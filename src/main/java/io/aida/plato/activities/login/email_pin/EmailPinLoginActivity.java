/*
 * Signs a user in with an email address and a PIN, and offers skip, PIN-reset and contact-support
 * actions. setupViews binds the views, creates the user API client for the current level, shows or
 * hides the skip button from the app's login config, and slides the login card in. setupData wires
 * the buttons and the PIN field's Done action. submitLogin validates locally, shows the overlay
 * and authenticates; it opens the splash screen on success or hands the failure status to the
 * inherited showLoginError. refresh themes the window and sets the localized texts, including the
 * overlay label used while logging in.
 */
package io.aida.plato.activities.login.email_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailPinLoginActivity extends BaseLoginActivity {


    private Button loginButton;

    private EditText emailField;

    private EditText pinField;

    private Button resetButton;

    private Button troubleButton;

    private Button skipLoginButton;

    private UserApiClient loginService;

    private View overlay;

    private View loginContainer;

    private TextView overlayText;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_pin_login);
        // A fixed title string, unlike the other labels, which come from the strings lookup.
        setTitle("Login with Email and Pin");

        loginService = new UserApiClient(this, level);
        loginButton = (Button) findViewById(R.id.login);
        emailField = (EditText) findViewById(R.id.email);
        pinField = (EditText) findViewById(R.id.pin);
        resetButton = (Button) findViewById(R.id.reset);
        troubleButton = (Button) findViewById(R.id.have_trouble);
        skipLoginButton = (Button) findViewById(R.id.skip_login);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);

        // Only the skip flag of this level's current App is used here.
        App app = level.createStore(this).current();

        if (app.getLoginConfig().isSkipEnabled()) {
            skipLoginButton.setVisibility(View.VISIBLE);
        } else {
            // When skip is hidden, the reset button's text is centred both ways. With skip
            // visible, its gravity stays as the layout defines it.
            resetButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            skipLoginButton.setVisibility(View.GONE);
        }

        // Slides the card up from below over 1000 ms each time setupViews runs.
        YoYo.with(Techniques.SlideInUp).duration(1000).playOn(loginContainer);



    }

    @Override
    public void setupData() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });

        // Done on the PIN field, the last input, submits just like the login button. Returning
        // false lets the default editor-action handling continue.
        pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                }
                return false;
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries over whatever is typed in the email field, even if it is empty or
                // invalid, so the reset-request screen opens prefilled.
                Intent intent = new Intent(EmailPinLoginActivity.this, EmailRequestResetPinActivity.class);
                new IntentBuilder(intent).putParcelable("level", level).putString("email", emailField.getText().toString()).apply();
                startActivity(intent);
            }
        });


        skipLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the logging-in text set by refresh, since skipping makes no login
                // request.
                overlayText.setText(strings.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });

        troubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TroubleDialog.show(EmailPinLoginActivity.this, level);
            }
        });
    }

    private void submitLogin() {
        String email = emailField.getText().toString();
        String pin = pinField.getText().toString();

        if (!email.trim().isEmpty() && !pin.trim().isEmpty() && StringUtils.isValidEmail(email.trim())) {
            // The overlay covers the form during the request and is cleared only on failure, since
            // success leaves for the splash screen.
            overlay.setVisibility(View.VISIBLE);

            loginService.authenticateEmail(email, pin, new IndexedResultCallback<User>() {
                @Override
                public void onResult(boolean success, int statusCode, User user) {
                    if (success) {
                        openSplash();
                    } else {
                        overlay.setVisibility(View.GONE);
                        // Turning the status code into a message is done by the inherited
                        // showLoginError.
                        showLoginError(statusCode);
                    }
                }
            });
        } else {
            Toasts.showSecondaryToast(this, strings.getString("login.message.validation"));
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

        // The inputs use the secondary font. Five texts on the card, including the skip, reset and
        // trouble buttons, take card text colours, while only login gets secondary-button styling.
        emailField.setTypeface(getSecondaryFont());
        pinField.setTypeface(getSecondaryFont());
        palette2.applySecondaryButtons(Arrays.asList(loginButton));
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) emailField, (TextView) pinField, (TextView) skipLoginButton, (TextView) resetButton, (TextView) troubleButton), new ArrayList<TextView>());

        emailField.setHint(strings.getString("login.labels.email"));
        pinField.setHint(strings.getString("login.labels.pin"));
        loginButton.setText(strings.getString("login.labels.login"));
        troubleButton.setText(strings.getString("login.labels.contact_support"));
        skipLoginButton.setText(strings.getString("login.labels.skip"));
        resetButton.setText(strings.getString("login.labels.request_pin"));
        // Sets the overlay's default label; the skip handler swaps it for the skipping text before
        // showing the overlay.
        overlayText.setText(strings.getString("login.labels.logging_in"));
    }
}
