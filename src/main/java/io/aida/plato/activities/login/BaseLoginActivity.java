/*
 * Shared base for login screens. On each resume it loads the current app's splash image from the
 * local splash directory into the splash_bg view. It also gives subclasses two helpers: one flags
 * profile completion and hands off to the splash router at the terms step, and one turns a failed
 * login status code into a toast.
 */
package io.aida.plato.activities.login;

import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.splash.SplashRouter;
import io.aida.plato.model.App;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.Toasts;
import io.aida.plato.activities.base.BottomSheetActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.io.File;

public abstract class BaseLoginActivity extends BottomSheetActivity {

    private ImageView splashBackground;
    private File backgroundFile;

    @Override
    protected void onResume() {
        super.onResume();

        splashBackground = (ImageView) findViewById(R.id.splash_bg);
        App app = new OrganisationService(this, level5).current();
        try {
            this.backgroundFile = AppFiles.mainSplashDir(this, level5);
            File imageFile = new File(backgroundFile, app.getMedia().getImageFileName());
            // A missing image file is skipped, so the view keeps whatever background the layout
            // gives it.
            if (imageFile.exists()) {
                Picasso.get().load(imageFile).into(splashBackground);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the load is reported to Crashlytics and swallowed,
            // so resume still completes.
            Crashlytics.logException(e);
        }
    }

    protected void openSplash() {
        AppPreferences.setShouldCompleteProfile(this, level5, true);
        SplashRouter.dispatchStep(SplashRouter.STEP_TERMS, this, level5);
        // finish() removes this login screen, so back navigation from the next step does not
        // return to it.
        finish();
    }

    protected void showLoginError(int statusCode) {
        // Only 403 gets the locked-account message; every other code, such as 401 or 500, gets the
        // generic error.
        if (statusCode == 403) {
            Toasts.showToast(this, strings11.getString("login.message.locked"));
        } else {
            Toasts.showToast(this, strings11.getString("login.message.error"));
        }
    }
}
