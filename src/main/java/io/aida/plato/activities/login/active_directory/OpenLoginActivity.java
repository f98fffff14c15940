/*
 * Login screen for the oauth_login layout. setupViews finds the views and shows the skip button
 * only when the app's login config allows it. setupData, which uses those views and so must run
 * after setupViews, wires the login, skip and support buttons. refresh colours the status bar and
 * themes and labels the controls. Skip shows the overlay with a skipping message and hands off
 * through openSplash, and support opens TroubleDialog.
 */
package io.aida.plato.activities.login.active_directory;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.activities.login.TroubleDialog;
import io.aida.plato.model.App;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class OpenLoginActivity extends BaseLoginActivity {


    private Button loginButton;
    private Button skipButton;
    private Button helpButton;
    private View overlay;
    private TextView overlayText;
    private App config;

    private View loginContainer;

    private UserApiClient authService;

    @Override
    public void setupViews() {

        setContentView(R.layout.oauth_login);

        authService = new UserApiClient(this, level5);

        skipButton = (Button) findViewById(R.id.skip_login);
        loginButton = (Button) findViewById(R.id.login);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);
        // The app config is read once here; the skip visibility below is decided from this
        // snapshot.
        config = level5.createStore(this).current();

        // GONE removes the skip button from the layout entirely when skipping is disabled, rather
        // than leaving an empty gap.
        skipButton.setVisibility(config.getLoginConfig().isSkipEnabled() ? View.VISIBLE : View.GONE);
        helpButton = (Button) findViewById(R.id.have_trouble);
    }

    @Override
    public void setupData() {

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay text is switched from its logging-in default to the skipping label
                // before the overlay covers the form.
                overlayText.setText(strings11.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TroubleDialog.show(OpenLoginActivity.this, level5);
            }
        });
    }

    public void onLoginClicked(){}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refresh() {

        // setStatusBarColor exists only from API 21. It takes effect only when the window draws
        // system bar backgrounds and the status bar is not translucent, which is why both flags
        // change first.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette2.primaryDarkColor());
        }

        skipButton.setTypeface(getSecondaryFont());
        // The skip label is set as a hint, so it shows only while the button has no text of its
        // own.
        skipButton.setHint(strings11.getString("login.labels.skip"));
        loginButton.setText(strings11.getString("login.labels.login"));
        overlayText.setText(strings11.getString("login.labels.logging_in"));

        palette2.applySecondaryButtons(Arrays.asList(loginButton));
        // The skip button is cast to TextView so that Arrays.asList yields the List<TextView> that
        // the styler takes.
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) skipButton), new ArrayList<TextView>());
    }
}
