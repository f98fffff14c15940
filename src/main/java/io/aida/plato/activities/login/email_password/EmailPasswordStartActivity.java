/*
 * Presents the entry screen for email-and-password login, with skip, sign-up and log-in buttons
 * that each hand off to another screen. setupViews binds the views and reads the current app's
 * login configuration. That configuration decides whether the skip button shows and whether this
 * screen appears at all. setupData wires the three buttons, and refresh applies the status bar
 * colour, fonts, palette and localized labels. The level object is passed as a parcelable extra to
 * each screen this one starts.
 */
package io.aida.plato.activities.login.email_password;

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

public class EmailPasswordStartActivity extends BaseLoginActivity {

    /**
     * Created in setupViews; its only use here is receiving activity results forwarded from
     * onActivityResult.
     */
    private CallbackManager callbackManager;

    private Button loginButton, signupButton, skipLoginButton;
    private View overlay;
    private TextView overlayText;
    private View loginContainer;


    @Override
    public void setupViews() {
        setContentView(R.layout.email_password_start);
        callbackManager = CallbackManager.Factory.create();
        skipLoginButton = (Button) findViewById(R.id.skip_login);
        signupButton = (Button) findViewById(R.id.signup);
        loginButton = (Button) findViewById(R.id.login);
        overlay = findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        loginContainer = findViewById(R.id.login_container);

        // Both decisions below come from the login config of the App read from this level's store.
        App app = level.createStore(this).current();

        this.skipLoginButton.setVisibility(app.getLoginConfig().isSkipEnabled() ? View.VISIBLE : View.GONE);

        // With the start screen disabled, the login screen is opened with isChild false and this
        // activity finishes, so pressing back from login does not land here.
        if (!app.getLoginConfig().isStartScreenEnabled()) {
            launchLogin(false);
            finish();
        }
    }


    @Override
    public void setupData() {
        skipLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay text is swapped before showing, because refresh sets it to the
                // logging-in label.
                overlayText.setText(strings.getString("login.labels.skipping_login"));
                overlay.setVisibility(View.VISIBLE);
                openSplash();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmailPasswordStartActivity.this, EmailPasswordSignupActivity.class);
                new IntentBuilder(intent).putParcelable("level", EmailPasswordStartActivity.this.level).apply();
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLogin(true);
            }
        });
    }

    /**
     * The isChild flag tells the two entry paths apart: true when the user taps the login button,
     * false when this screen bypasses itself.
     */
    private void launchLogin(boolean isChild) {
        Intent intent = new Intent(this, EmailPasswordLoginActivity.class);
        new IntentBuilder(intent).putParcelable("level", level).putBoolean("isChild", isChild).apply();
        startActivity(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refresh() {
        // The SDK version is read from AppConfig. Status bar colouring uses Window APIs from
        // Lollipop onward, hence this guard and the TargetApi annotation. Clearing the translucent
        // flag and adding the system-bar-backgrounds flag is needed for setStatusBarColor to take
        // effect.
        int SDK_INT = AppConfig.INSTANCE.getSdkVersion();
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(palette2.primaryDarkColor());
        }

        skipLoginButton.setTypeface(getSecondaryFont());
        palette2.applySecondaryButtons(Arrays.asList(signupButton, loginButton));
        palette2.applyCardAndTexts(loginContainer, Arrays.asList((TextView) skipLoginButton), new ArrayList<TextView>());

        // Labels go in as hints, which a TextView shows only while its text is empty.
        skipLoginButton.setHint(strings.getString("login.labels.skip"));
        signupButton.setHint(strings.getString("login.labels.create_account"));
        loginButton.setHint(strings.getString("login.labels.login"));

        overlayText.setText(strings.getString("login.labels.logging_in"));
    }

    /**
     * The base class handles the result first, then it is forwarded to the callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
