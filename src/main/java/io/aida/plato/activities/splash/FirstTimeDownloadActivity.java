/*
 * Shows a progress screen while the level's app configuration and splash images are prepared, then
 * routes to SplashRouter's rotation step. On each resume or retry tap, startDownload subscribes to
 * push when a token is stored. It then either loads the configuration (when the "reload" extra is
 * set or no app is cached) or uses the cached app. If isBelowMinimum is true for Plato's db
 * version, a LevelHolder2 event is posted and nothing is downloaded. Otherwise a FileDownloadTask
 * fetches the splash files. A failed configuration load shows the retry button instead.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.aida.plato.AppPreferences;
import io.aida.plato.Plato;
import io.aida.plato.activities.base.LevelActivity;
import io.aida.plato.components.fcm.PushSubscriber;
import io.aida.plato.model.App;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.StringUtils;

public class FirstTimeDownloadActivity extends LevelActivity {


    private TextView messageView;
    private ProgressBar progressBar;
    private Button retryButton;
    /**
     * Taken from the "reload" intent extra. When true, the configuration is fetched from the
     * service even if one is cached.
     */
    private boolean reload = false;
    private FileDownloadTask downloadTask;
    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent without extras, so this screen expects to be
        // launched with a bundle.
        reload =  extras.getBoolean("reload", false);

        setContentView(R.layout.first_time_download);

        bindViews();
        // bindViews must come first, because setupRetryButton uses the progress bar and button
        // fields it assigns.
        setupRetryButton();


    }

    private void setupRetryButton(){
        // Both stay hidden until startDownload shows the progress bar or showRetry shows the
        // button.
        progressBar.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
    }



    private void bindViews() {
        messageView = (TextView) findViewById(com.facebook.R.id.message);
        progressBar =(ProgressBar) findViewById(R.id.progress);
        retryButton = (Button)findViewById(R.id.retry);
        splashImage = (ImageView)findViewById(R.id.splash_image);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starting here, not in onCreate, means the whole check and download run again each time
        // the activity comes back to the foreground.
        startDownload();
    }

    private void startDownload(){

            //subscribe to push notifications
            String pushToken = AppPreferences.getPushToken(this);
            if (StringUtils.isNotEmpty(pushToken)){
                PushSubscriber.subscribe(this, level, pushToken);
            }



        messageView.setText(strings.getString("firsttimedownload.message.info"));
        retryButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);



        OrganisationService config = level.createStore(this);
        App currentApp = config.current();

        // Example: reload false with a cached app downloads at once. Reload true, or no cached
        // app, waits for loadCurrent to finish first.
        boolean needsReload = reload || currentApp == null;

        if (needsReload){
            config.loadCurrent(new ResultCallback<App>() {
                @Override
                public void onResult(boolean success, App result) {
                    // The freshly loaded app is checked before any download. If it is below the
                    // minimum, only the LevelHolder2 event is posted for the level.
                    if (success && result.isBelowMinimum(Plato.Companion.getDbVersion())){
                        de.greenrobot.event.EventBus.getDefault().post(new LevelHolder2(level));
                    }else if (success){
                        downloadTask = new FileDownloadTask(FirstTimeDownloadActivity.this, level,
                                new ResultCallback<Void>() {
                            @Override
                            public void onResult(boolean success, Void result) {
                                onDownloadComplete(success);
                            }
                        });
                        // FileDownloadTask ignores the 0 argument.
                        downloadTask.execute(0);
                    }else{
                        showRetry();
                    }
                }
            });
        }else{

            //check if app needs an update
            if (currentApp.isBelowMinimum(Plato.Companion.getDbVersion())){
                de.greenrobot.event.EventBus.getDefault().post(new LevelHolder2(level));

            }else{

                //bump db version
                AppPreferences.setDbVersion(this, level, Plato.Companion.getDbVersion());

                //reload the config, result is ignored
                config.loadCurrent(new ResultCallback<App>() {
                    @Override
                    public void onResult(boolean success, App result) {

                    }
                });

                // The db version has just been stored and a reload started with its result
                // dropped. This download does not wait for that reload.
                downloadTask = new FileDownloadTask(this, level, new ResultCallback<Void>() {
                    @Override
                    public void onResult(boolean success, Void result) {
                        onDownloadComplete(success);
                    }
                });
                downloadTask.execute(0);

            }


        }

    }

    /**
     * Puts the screen in its retry state. Tapping retry calls startDownload again, which repeats
     * the push subscription and the configuration check.
     */
    private void showRetry(){

        messageView.setText(strings.getString("firsttimedownload.labels.retry"));
        progressBar.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * The success flag is not read, so routing to the rotation step happens whether or not every
     * image was saved.
     */
    private void onDownloadComplete(boolean success){

        SplashRouter.dispatchStep(SplashRouter.STEP_ROTATION, this, level);
    }


}
