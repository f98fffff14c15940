/*
 * Lets a user request a password-reset token by email, then moves on to the screen where the token
 * is entered. The email field is prefilled from the "email" extra. requestReset validates it
 * locally, shows the overlay and calls the user API client; on success it opens
 * EmailResetPasswordActivity with the typed email. The enter-code button goes straight to that
 * screen for users who already hold a code. Both routes finish this activity, so it does not stay
 * on the back stack.
 */
package io.aida.plato.activities.login.email_password;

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
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailRequestResetPasswordActivity extends BaseLoginActivity {


    private EditText emailField;

    private Button resetButton;

    private Button enterCodeButton;

    /**
     * Created in setupViews for this activity and level, before any listener set in setupData can
     * call it.
     */
    private UserApiClient resetRequester;

    private View overlay;

    private View loginContainer;

    private TextView overlayText;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_request_reset_password);
        resetRequester = new UserApiClient(this, level);
        resetButton = (Button) findViewById(R.id.reset);
        enterCodeButton = (Button) findViewById(R.id.enter_code);
        emailField = (EditText) findViewById(R.id.email);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
        // getExtras() is used without a null check, so the starting intent must carry extras. A
        // missing "email" key falls back to an empty string.
        String email = getIntent().getExtras().getString("email", "");
        emailField.setText(email);
    }

    @Override
    public void setupData() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestReset();
            }
        });

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done IME action triggers a request. Returning false lets the default
                // editor-action handling still run.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    requestReset();
                }
                return false;
            }
        });

        enterCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResetScreen();
            }
        });
    }

    private void requestReset() {
        String email = this.emailField.getText().toString();

        if (!email.trim().isEmpty() && StringUtils.isValidEmail(email.trim())) {
            // The overlay covers the form while the request runs. It is hidden again only on
            // failure, since on success this activity finishes.
            overlay.setVisibility(View.VISIBLE);
            resetRequester.requestPasswordReset(email, new ResultCallback<Void>() {
                @Override
                public void onResult(boolean success, Void result) {
                    if (success) {
                        Toasts.showAltToast(EmailRequestResetPasswordActivity.this, strings.getString("forgot_password.message.token_sent"));
                        openResetScreen();
                    } else {
                        // Removing the overlay lets the user correct the address and try again.
                        overlay.setVisibility(View.GONE);
                        Toasts.showToast(EmailRequestResetPasswordActivity.this, strings.getString("forgot_password.message.error"));
                    }
                }
            });
        } else {
            // Blank or malformed input never reaches the API client.
            Toasts.showSecondaryToast(this, strings.getString("forgot_password.message.validation"));
        }
    }

    /**
     * Forwards the field's current text along with the level. The text may be empty when reached
     * through the enter-code button, and the reset screen then leaves its email field unfilled.
     */
    private void openResetScreen() {
        Intent i = new Intent(EmailRequestResetPasswordActivity.this, EmailResetPasswordActivity.class);
        new IntentBuilder(i).putParcelable("level", level).putString("email", emailField.getText().toString()).apply();
        startActivity(i);
        // Finishing after startActivity drops this screen, so pressing back from the reset screen
        // skips it.
        finish();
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

        // Only the reset button gets secondary-button styling; the email field and enter-code
        // button are themed as texts on the card.
        palette2.applySecondaryButtons(Arrays.asList(resetButton));
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) emailField, (TextView) enterCodeButton), new ArrayList<TextView>());

        emailField.setHint(strings.getString("login.labels.email"));
        enterCodeButton.setText(strings.getString("forgot_password.labels.enter_code"));
        resetButton.setText(strings.getString("forgot_password.labels.request"));
    }
}
