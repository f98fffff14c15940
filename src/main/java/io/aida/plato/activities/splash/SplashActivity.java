/*
 * Shows the launch splash, then routes to the download step for AppConfig's default level. When
 * the package has a drawable named splash_gif, it plays that GIF once in place of the static
 * image. The delay before routing is 2000 ms by default, or the GIF's duration plus 1000 ms when
 * the GIF loads.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.Toasts;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends AppCompatActivity {


    private GifImageView gifView;
    private ImageView imageView;
    private View container;
    private int gifResourceId;
    private GifDrawable gifDrawable;

    private int splashDelay = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        gifView = (GifImageView) findViewById(R.id.splash_gif);
        imageView = (ImageView)findViewById(R.id.splash_image);
        container = findViewById(R.id.container);
        container.setBackgroundColor(new ThemeStyler(this).fallbackColor1());


        // getIdentifier returns 0 when no such resource exists, which keeps the static image and
        // the 2000 ms delay.
        gifResourceId =  getResources().getIdentifier("splash_gif", "drawable", getPackageName());
        if (gifResourceId != 0) {

            try {
                gifDrawable = new GifDrawable(getResources(), gifResourceId);
                gifView.setBackground(gifDrawable);
                // Example: a 3000 ms GIF gives a 4000 ms delay, so the single playthrough finishes
                // before routing.
                splashDelay = gifDrawable.getDuration()+1000;
                imageView.setVisibility(View.INVISIBLE);
                gifView.setVisibility(View.VISIBLE);
                // A loop count of 1 plays the animation once and does not repeat it during the
                // extra second.
                gifDrawable.setLoopCount(1);
                gifDrawable.start();
            } catch (IOException e) {
                // If decoding throws, imageView has not been hidden yet, so the static image stays
                // and the default delay applies.
                Toasts.showToast(getApplication(), "Error Loading Gif");
            }
        }




       // The Runnable runs on the main thread once the chosen delay has passed.
       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {

               SplashRouter.dispatchStep(SplashRouter.STEP_DOWNLOAD, SplashActivity.this, AppConfig.INSTANCE.getDefaultLevel());

           }
       }, splashDelay);

    }
}
