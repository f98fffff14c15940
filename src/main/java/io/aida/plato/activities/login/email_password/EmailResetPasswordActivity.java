/*
 * Completes a password reset: the user enters the emailed code, their email and a new password,
 * and submitReset sends them through the user API client. The email is prefilled from the "email"
 * extra when that is not blank. Input is checked locally first, and nothing is sent unless all
 * three fields are non-blank and the email passes validation. On success the splash screen opens.
 * On failure the overlay is removed and a toast separates a 403 status, shown as the locked
 * message, from other errors.
 */
package io.aida.plato.activities.login.email_password;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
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
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailResetPasswordActivity extends BaseLoginActivity {

    private EditText codeField;

    private EditText emailField;

    private EditText passwordField;

    private Button confirmButton;

    private View overlay;

    private View loginContainer;

    private TextView overlayText;

    private UserApiClient resetService;
    /**
     * Captured in setupViews and applied in setupData, so setupViews has to run first. It is null
     * when no "email" extra was given.
     */
    private String emailAddress;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_reset_password);
        // getExtras() has no null check, so this activity must be started with extras.
        Bundle extras = getIntent().getExtras();
        emailAddress = extras.getString("email");

        resetService = new UserApiClient(this, level);
        confirmButton = (Button) findViewById(R.id.confirm);
        codeField = (EditText) findViewById(R.id.code);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
    }

    @Override
    public void setupData() {

        // Only a non-blank handed-over email is copied in; otherwise the field keeps its hint.
        if (StringUtils.isNotBlank(emailAddress)) emailField.setText(emailAddress);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReset();
            }
        });

        // Done on the password field, the last input, submits the form just like the confirm
        // button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitReset();
                }
                return false;
            }
        });

    }

    private void submitReset() {
        String token = codeField.getText().toString();
        String email = emailField.getText().toString();
        String newPassword = passwordField.getText().toString();

        // All three fields must be non-blank after trimming, and the trimmed email must be valid.
        // A code of "  " fails here and shows the validation toast. The untrimmed texts are what
        // get sent, so spaces around the new password are kept.
        if (!token.trim().isEmpty()
                && !newPassword.trim().isEmpty()
                && !email.trim().isEmpty()
                && StringUtils.isValidEmail(email.trim())) {

            overlay.setVisibility(View.VISIBLE);
            // The callback reports a status code alongside the success flag, which is what lets
            // the 403 case be told apart below.
            resetService.resetPassword(token, email, newPassword, new IndexedResultCallback<User>() {
                @Override
                public void onResult(boolean success, int statusCode, User value) {
                    if (success) {
                        // The overlay stays up on success, because the splash screen replaces this
                        // flow.
                        openSplash();
                    } else {
                        overlay.setVisibility(View.GONE);

                        // 403 gets the locked message; every other failure, whatever its status,
                        // gets the generic error.
                        if (statusCode == 403) {
                            Toasts.showToast(EmailResetPasswordActivity.this, strings.getString("reset_password.message.locked"));

                        } else {
                            Toasts.showToast(EmailResetPasswordActivity.this, strings.getString("reset_password.message.error"));
                        }
                    }
                }
            });
        } else {
            Toasts.showSecondaryToast(this, strings.getString("reset_password.message.validation"));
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

        palette2.applySecondaryButtons(Arrays.asList(confirmButton));
        // The three inputs share card text styling; confirm is the only secondary button.
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) codeField, (TextView) emailField, (TextView) passwordField), new ArrayList<TextView>());

        emailField.setHint(strings.getString("reset_password.labels.email"));
        codeField.setHint(strings.getString("reset_password.labels.code"));
        passwordField.setHint(strings.getString("reset_password.labels.new_password"));
        confirmButton.setText(strings.getString("reset_password.labels.reset"));


    }
}
