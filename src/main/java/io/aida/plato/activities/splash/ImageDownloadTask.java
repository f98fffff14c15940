/*
 * Downloads the current app's splash media into the level's main splash directory on a background
 * thread, then reports through the optional callback on the main thread. The media can be an
 * animated file, when the media is marked animated, and a still image. Ion writes animated
 * downloads straight to disk. Picasso decodes still images, and AppFiles saves them as bitmaps.
 * The task returns false only when the splash directory is unavailable; each download failure is
 * logged to Crashlytics and skipped.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.koushikdutta.ion.Ion;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.image.BitmapHelper;

import java.io.File;
import java.io.IOException;

public class ImageDownloadTask extends AsyncTask<Integer, Integer, Boolean>  {

    private Context context;
    private OrganisationLevel level;
    private ResultCallback<Void> callback;

    public ImageDownloadTask(Context context,
                             OrganisationLevel level,
                             ResultCallback<Void> callback) {
        this.context = context;
        this.level = level;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return downloadImages(params);
    }

    protected Boolean downloadImages(Integer... params) {

        File splashDir = null;

        try {
            splashDir = AppFiles
                    .mainSplashDir(context, level);
        } catch (IOException e) {
            return false;
        }


        App app = level.createStore(context).current();

        //check for animated gif
        if (app != null) {

            // The animated and still downloads are tried separately. An animated app with both
            // URLs set gets two files, and a failure on the first does not stop the second.
            if (app.getMedia().isAnimated()) {
                String gifUrl = app.getMedia().getAnimatedUrl();
                if (StringUtils.isNotEmpty(gifUrl)) {
                    try {
                        String fileName = app.getMedia().getAnimatedFileName();
                        if (fileName != null) {
                            downloadFile(gifUrl, new File(splashDir, fileName), app);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }





            String imageUrl = app.getMedia().getImageUrl();
            if (StringUtils.isNotEmpty(imageUrl)) {
                try {
                    String fileName = app.getMedia().getImageFileName();
                    if (fileName != null) {
                        downloadFile(imageUrl, new File(splashDir, fileName), app);
                    }

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }


        }





        return true;



    }



    /**
     * The app argument, not the URL, picks the download path. When the media is animated, both the
     * animated file and the still image go through Ion.
     */
    private boolean downloadFile(String imageUrl, File file, App app) throws IOException {

        // An existing file counts as done, so each file name is fetched at most once across
        // launches.
        if (file.exists()) {
            return true;
        }

        if(app.getMedia().isAnimated()){


            // Ion writes the response body to the file without decoding it, which keeps GIF frames
            // intact. get blocks until it finishes. Any failure is rethrown as an IOException so
            // the caller's catch logs it.
            try {
                Ion
                        .with(context)
                        .load(imageUrl)

                        .write(file)
                        .get();
            } catch (Exception e) {
                throw new IOException(e);
            }



        }else{

            // The saved still is written from the decoded Bitmap, not copied from the downloaded
            // bytes.
            Bitmap bitmap = Picasso
                    .get()
                    .load(Uri.parse(imageUrl)).get();

            AppFiles.saveBitmap(bitmap, file);
        }


        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    /**
     * Reached through onPostExecute on the main thread, so the callback may touch views.
     */
    protected void deliverResult(Boolean success){
        super.onPostExecute(success);
        if (callback != null){
            callback.onResult(success, null);
        }
    }


}
