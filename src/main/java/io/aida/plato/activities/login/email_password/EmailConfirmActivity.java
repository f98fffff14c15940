/*
 * Screen where a user enters the emailed confirmation code for the address passed in as the email
 * extra. Submitting a non-blank code shows the overlay and calls confirmEmail on the user API.
 * Success hands off through openSplash; failure hides the overlay and shows a locked or a generic
 * error toast. refresh colours the status bar, themes the button and field, and sets the localized
 * labels.
 */
package io.aida.plato.activities.login.email_password;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.model.User;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailConfirmActivity extends BaseLoginActivity {

    private UserApiClient authService;

    private Button resetButton;

    private EditText codeField;
    private View overlay;
    private View loginContainer;
    private TextView overlayText;

    private String email;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_confirm);

        // getExtras() must be non-null and carry "email". The login and signup screens shown both
        // put it before starting this screen.
        email = getIntent().getExtras().getString("email");
        authService = new UserApiClient(this, level5);
        resetButton = (Button) findViewById(R.id.reset);
        codeField = (EditText) findViewById(R.id.code);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
    }

    @Override
    public void setupData() {

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
    }

    private void submitCode() {

        String code = codeField.getText().toString();

        // A code of only spaces counts as empty, but the untrimmed text is what gets sent.
        if (code.trim().isEmpty()) {
            Toasts.showSecondaryToast(this, strings11.getString("confirm_email.message.validation"));
            return;
        }

        // The overlay stays up during the request. It is hidden only on failure, since success
        // leaves the screen through openSplash.
        overlay.setVisibility(View.VISIBLE);

        authService.confirmEmail(code, email, new IndexedResultCallback<User>() {
            @Override
            public void onResult(boolean success, int statusCode, User responseContent) {
                if (success) {
                    openSplash();
                } else {
                    overlay.setVisibility(View.GONE);
                    // As in showLoginError, only 403 gets the locked message, here with
                    // confirm_email keys; every other failing code gets the generic error.
                    if (statusCode == 403) {
                        Toasts.showToast(EmailConfirmActivity.this, strings11.getString("confirm_email.message.locked"));
                    } else {
                        Toasts.showToast(EmailConfirmActivity.this, strings11.getString("confirm_email.message.error"));
                    }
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

        palette2.applySecondaryButtons(Arrays.asList(resetButton));
        // codeField is cast so that Arrays.asList yields List<TextView> for the styler.
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) codeField), new ArrayList<TextView>());
        codeField.setHint(strings11.getString("confirm_email.labels.code"));

        resetButton.setText(strings11.getString("confirm_email.labels.confirm"));
    }
}
