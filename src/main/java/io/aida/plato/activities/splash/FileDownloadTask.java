/*
 * Downloads the current app's splash images into the level's main splash directory on a background
 * thread, then reports on the main thread through the optional callback. doInBackground hands off
 * to downloadFiles, which fetches each item with Picasso and saves it through AppFiles.
 * onPostExecute passes the Boolean on to deliverResult. The result is false only when the splash
 * directory cannot be obtained. Each failed image is logged to Crashlytics and skipped.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.model.DownloadItem;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.image.BitmapHelper;

import java.io.File;
import java.io.IOException;

public class FileDownloadTask extends AsyncTask<Integer, Integer, Boolean> {

    private Context context;
    private OrganisationLevel level;
    private ResultCallback<Void> callback;

    public FileDownloadTask(Context context,
                             OrganisationLevel level,
                             ResultCallback<Void> callback) {
        this.context = context;
        this.level = level;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return downloadFiles(params);
    }

    /**
     * The params are not read. When the store has no current app, nothing is fetched and the
     * result is still true.
     */
    protected Boolean downloadFiles(Integer... params) {

        File splashDir = null;

        try {
            splashDir = AppFiles
                    .mainSplashDir(context, level);
        } catch (IOException e) {
            return false;
        }


        App app = level.createStore(context).current();

        if (app != null){

            // Each item has its own try block, so a bad URL or network error skips only that
            // image. Items with a null file name are passed over without logging.
            for(DownloadItem item : app.getSplashImages()){

                try{
                    String fileName = item.getFileName();
                    if (fileName != null){
                        downloadFile(item.getUrl(), new File(splashDir, fileName));
                    }

                }catch (Exception e){
                    Crashlytics.logException(e);
                }

            }
        }


        return true;



    }

    /**
     * A file already on disk is kept as is and not fetched again. Picasso's synchronous get
     * blocks, which is why this runs only on the task's worker thread.
     */
    private boolean downloadFile(String imageUrl, File file) throws IOException {

        if (file.exists()) {
            return true;
        }

      Bitmap bitmap = Picasso
                .get()
                .load(Uri.parse(imageUrl)).get();

        AppFiles.saveBitmap(bitmap, file);

        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    /**
     * AsyncTask calls this through onPostExecute on the main thread, so callback code may update
     * views.
     */
    protected void deliverResult(Boolean success){
        super.onPostExecute(success);
        if (callback != null){
            callback.onResult(success, null);
        }
    }
}
