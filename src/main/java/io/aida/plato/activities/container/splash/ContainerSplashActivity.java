/*
 * Shows the splash screen for one organisation level, then passes control to the router's download
 * step after a delay. The level comes from the intent extras, and the current app record for that
 * level supplies the splash media. A static image is shown from the level's splash directory if
 * the file exists. An animated GIF is decoded from the same directory, played once, and lengthens
 * the delay. One delayed callback on the main thread calls `SplashRouter.dispatchStep` with this
 * activity and the level.
 */
package io.aida.plato.activities.container.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.splash.SplashRouter;
import io.aida.plato.model.App;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.AppFiles;
import io.aida.plato.organisation.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ContainerSplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing on. It stays 2000 unless an animation is decoded, in
     * which case it becomes that animation's duration plus 2000.
     */
    private int splashDuration = 2000;
    private OrganisationLevel level;
    private File splashDir;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        level = intent.getExtras().getParcelable("level");
        if (level == null) {
            throw new RuntimeException("Cannot work without a level");
        }
        OrganisationService organisationService = new OrganisationService(this, level);
        App app = organisationService.current();

        setContentView(R.layout.splash);
        GifImageView splashGif = findViewById(R.id.splash_gif);
        ImageView splash = findViewById(R.id.splash_image);
        View container = findViewById(R.id.container);
        container.setBackgroundColor(new ThemeStyler(this).fallbackColor1());

        try {
            // If this throws, the exception is only logged and `splashDir` stays null, so the file
            // lookups below use the media file names on their own.
            splashDir = AppFiles.mainSplashDir(this, level);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }

        if (app.getMedia().hasImage()){
            File splashImage = new File(splashDir, app.getMedia().getImageFileName());
            if (splashImage.exists()) {
                Picasso.get()
                        .load(splashImage)
                        .into(splash);
            }
        }

        if (app.getMedia().isAnimated()) {
            try {
                File gif = new File(splashDir, app.getMedia().getAnimatedFileName());
                // A read or decode failure is caught below and only logged, so the static image
                // stays visible and the default delay is kept.
                byte[] gifBytes = readFileBytes(gif);
                GifDrawable gifDrawable = new GifDrawable(gifBytes);
                splashGif.setBackground(gifDrawable);
                // This must run before the delay is posted below, because the delay value is read
                // once at that moment. For example, a 3000 ms GIF gives a 5000 ms wait.
                splashDuration = gifDrawable.getDuration() + 2000;
                splash.setVisibility(View.INVISIBLE);
                splashGif.setVisibility(View.VISIBLE);
                // Plays the animation once instead of looping, so it ends before the routing delay
                // expires.
                gifDrawable.setLoopCount(1);
                gifDrawable.start();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }

        // The `Handler` is created on the main thread, so `startSplash` runs on the UI thread once
        // `splashDuration` has elapsed.
        new Handler().postDelayed(() -> {
            startSplash();
        }, splashDuration);
    }

    private void startSplash() {

        SplashRouter.dispatchStep(SplashRouter.STEP_DOWNLOAD, this, level);

    }

    /**
     * Reads the whole file into an array sized to its length. `readFully` throws `EOFException` if
     * fewer bytes than that are available.
     */
    private byte[] readFileBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
        new DataInputStream(buf).readFully(bytes);
        return bytes;
    }
}
