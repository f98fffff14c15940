/*
 * Signs a user in with a single external identifier and no password or PIN. setupViews binds the
 * widgets, creates the UserApiClient and shows the skip button only when the current app's login
 * config allows skipping. setupData wires the login button, the keyboard Done action, skip and the
 * support dialog. Both login triggers go through attemptLogin, which rejects empty input, covers
 * the form with the overlay and calls authenticateExternal. On success the overlay stays up while
 * openSplash runs; on failure it is hidden again and a toast is shown.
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

public class ExternalLoginNoPassActivity extends BaseLoginActivity {

    private UserApiClient loginService;
    private EditText externalIdInput;
    private Button loginButton;
    private Button skipButton;
    private View overlay;
    private View loginContainer;
    private TextView overlayText;
    private Button haveTroubleButton;

    @Override
    public void setupViews() {
        setContentView(R.layout.external_login_no_pin);
        loginService = new UserApiClient(this, level5);
        loginButton = (Button) findViewById(R.id.login);
        externalIdInput = (EditText) findViewById(R.id.external_id);
        skipButton = (Button) findViewById(R.id.skip_login);
        haveTroubleButton = (Button) findViewById(R.id.have_trouble);
        overlay = findViewById(R.id.overlay);
        loginContainer = findViewById(R.id.login_container);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        // createStore(this).current() yields the current App config. Skip is VISIBLE only when
        // isSkipEnabled is true; otherwise it is GONE, so it takes no layout space.
        App config = level5.createStore(this).current();
        skipButton.setVisibility(config.getLoginConfig().isSkipEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupData() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        externalIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                // Returning false leaves the event unconsumed, so the editor still runs its
                // default Done handling after attemptLogin has started.
                return false;
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay text is swapped to the skipping message before the overlay is shown,
                // so the covered form is explained while openSplash runs.
                overlayText.setText(strings.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });

        haveTroubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TroubleDialog.show(ExternalLoginNoPassActivity.this, level5);
            }
        });
    }

    private void attemptLogin() {
        String externalId = externalIdInput.getText().toString();

        // Only whitespace counts as empty, but the untrimmed text is what gets sent. For example,
        // " ab " passes the check and is submitted with its spaces.
        if (externalId.trim().isEmpty()) {
            Toasts.showSecondaryToast(this, strings.getString("login.external.message_validation"));
        } else {

            // The overlay covers the form for the whole request. Only the failure branch removes
            // it, so after a success it stays up until the next screen.
            overlay.setVisibility(View.VISIBLE);

            loginService.authenticateExternal(externalId, new IndexedResultCallback<User>() {
                @Override
                public void onResult(boolean success, int responseCode, User externalUser) {
                    if (success) {
                        openSplash();
                    } else {
                        overlay.setVisibility(View.GONE);
                        // Every failure gets the same message, because responseCode is not
                        // consulted here. The PIN screens instead pass it to showLoginError.
                        Toasts.showToast(ExternalLoginNoPassActivity.this, strings.getString("login.external.message_error"));
                    }
                }
            });
        }
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // @TargetApi only quiets lint, and this runtime check keeps the API 21 window calls off
        // older devices. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent status
        // flag cleared for setStatusBarColor to take effect.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());
        }

        skipButton.setTypeface(getSecondaryFont());
        externalIdInput.setTypeface(getSecondaryFont());

        palette.applySecondaryButtons(Arrays.asList(loginButton));

        palette.applyCardAndTexts(loginContainer, Arrays.<TextView>asList(externalIdInput), new ArrayList());

        palette.applyCardAndTexts(loginContainer, Arrays.<TextView>asList(skipButton, haveTroubleButton), new ArrayList());

        externalIdInput.setHint(strings.getString("login.labels.external_id"));
        loginButton.setText(strings.getString("login.labels.login"));
        skipButton.setHint(strings.getString("login.labels.skip"));
        haveTroubleButton.setText(strings.getString("login.labels.contact_support"));
    }

}
