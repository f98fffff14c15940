/*
 * Plays the downloaded splash images as a slideshow. Each file in the level's main splash
 * directory is shown in list order for delayMillis, then the activity routes to the login step
 * through SplashRouter and finishes. showFrame draws one frame and posts itself with index+1 on a
 * Handler, so the sequence runs on the main thread without a loop. finishRotation ends it when the
 * index reaches the list size or the directory cannot be opened.
 */
package io.aida.plato.activities.splash;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.base.BottomSheetActivity;
import io.aida.plato.model.DownloadList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.image.BitmapHelper;

import java.io.File;
import java.io.IOException;

public class ImageRotationActivity extends BottomSheetActivity {

    private ImageView imageView;
    /**
     * How long each frame stays on screen, in milliseconds. With three images, login is reached
     * after about 4.5 seconds.
     */
    private long delayMillis = 1500;

    @Override
    @TargetApi(21)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");

        setContentView(R.layout.image_rotation);

        imageView = (ImageView) findViewById(com.facebook.R.id.image);

        // Requires the store to already hold a current app, whose splash image list gives the
        // frames.
        DownloadList downloadList = level5.createStore(this)
                .current()
                .getSplashImages()
                .load(this, level5);

        // setStatusBarColor exists only from API 21. The draw-system-bar-backgrounds flag must be
        // set and translucent status cleared for the color to show.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette2.primaryDarkColor());
        }

        showFrame(downloadList, 0);

    }


    @Override
    public void setupViews() {
    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }

    private void showFrame(final DownloadList list, final int index){

        // Example: with two images, indexes 0 and 1 are shown and the call with index 2 finishes.
        // An empty list finishes at once.
        if (list.size() == index){
            finishRotation();
            return;
        }

        File splashDir = null;

        try {
            splashDir = AppFiles
                    .mainSplashDir(this, level5);
        } catch (IOException e) {
            finishRotation();
            return;
        }



        //display image
        File imageFile = new File(splashDir, list.get(index).getFileName());
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, for
        // example after a skipped download.
        Bitmap bitmap= BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        BitmapHelper.applyBitmap(this, imageView,bitmap);

        //delay then show next frame
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next frame runs from the Handler, not from a nested call, so the stack does
                // not grow with the number of images.
                showFrame(list, index+1);
            }
        }, delayMillis);

    }


    private void finishRotation(){
        SplashRouter.dispatchStep(SplashRouter.STEP_LOGIN, this, level5);
        finish();
    }

}
