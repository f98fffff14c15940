/*
 * Shows the phone/PIN start screen with skip, sign-up and log-in buttons, and opens the sign-up or
 * login activity with the current level attached as a parcelable. When the app's login config
 * disables the start screen, setupViews opens login at once and closes this screen. The views
 * found in setupViews are used later by the click handlers and by refresh, which styles them and
 * sets their labels. Activity results are passed on to a Facebook CallbackManager created with the
 * views.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.BaseLoginActivity;
import io.aida.plato.model.App;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Simple Login for phone/password.
 */
public class PhonePinStartActivity extends BaseLoginActivity {

    /**
     * Created in setupViews and given every activity result in onActivityResult; no callback is
     * registered with it here.
     */
    private CallbackManager callbackManager;

    private Button signupButton;
    private Button loginButton;
    private Button loginLaunchButton;

    private View overlay;
    private TextView overlayText;

    private View loginContainer;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_password_start);
        callbackManager = CallbackManager.Factory.create();
        loginLaunchButton = (Button) findViewById(R.id.skip_login);
        signupButton = (Button) findViewById(R.id.signup);
        loginButton = (Button) findViewById(R.id.login);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);

        App app = level.createStore(this).current();
        // The skip button shows only when the app's login config allows skipping; otherwise it is
        // GONE and takes no layout space.
        loginLaunchButton.setVisibility(app.getLoginConfig().isSkipEnabled() ? View.VISIBLE : View.GONE);

        //no start screen needed: go straight to the login screen
        if (!app.getLoginConfig().isStartScreenEnabled()) {
            // Passes isChild false, while the login button passes true. finish() then removes this
            // screen from the back stack, so pressing back from login does not return here.
            startLogin(false);
            finish();
        }
    }


    @Override
    public void setupData() {

        loginLaunchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the "logging in" text that refresh puts on the overlay, so the overlay
                // reads as skipping while openSplash runs.
                overlayText.setText(strings.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhonePinStartActivity.this, PhonePinSignupActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .apply();
                PhonePinStartActivity.this.startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same target as the start-screen-disabled path, but with isChild set to true.
                startLogin(true);
            }
        });
    }

    /**
     * Builds the login intent with the level and the isChild flag, then starts it without
     * finishing this activity.
     */
    private void startLogin(boolean isChild){
        Intent intent = new Intent(PhonePinStartActivity.this, PhonePinLoginActivity.class);
        new IntentBuilder(intent)
                .putParcelable("level", level)
                .putBoolean("isChild", isChild)
                .apply();
        startActivity(intent);
    }


    @TargetApi(21)
    @Override
    public void refresh() {

        // Status bar colouring needs API 21. The runtime check guards older devices, and
        // @TargetApi(21) only keeps lint quiet about the calls inside.
        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(palette2.primaryDarkColor());
        }

        loginLaunchButton.setTypeface(getSecondaryFont());
        // Sign-up and log-in get the secondary button style, while skip is styled as a card text
        // below.
        palette2.applySecondaryButtons(Arrays.asList(signupButton, loginButton));
        palette2.applyCardAndTexts(loginContainer, Arrays.asList(loginLaunchButton), new ArrayList<TextView>());

        // The button labels are set as hints rather than text.
        loginLaunchButton.setHint(strings.getString("login.labels.skip"));
        signupButton.setHint(strings.getString("login.labels.create_account"));
        loginButton.setHint(strings.getString("login.labels.login"));

        overlayText.setText(strings.getString("login.labels.logging_in"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass handling so the Facebook SDK sees each result too.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
