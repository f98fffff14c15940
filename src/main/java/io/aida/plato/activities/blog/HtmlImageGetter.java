/*
 * Supplies images for inline HTML img tags without blocking the UI. Each request returns an empty
 * DelegatingDrawable at once and starts an AsyncTask that downloads the image with Picasso off the
 * main thread. When it finishes on the main thread, the task sizes the placeholder, hands it the
 * loaded drawable and invalidates the text view so it redraws. A failed load leaves the
 * placeholder empty.
 */
package io.aida.plato.activities.blog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class HtmlImageGetter implements Html.ImageGetter {
    Context context;
    View view;


    public HtmlImageGetter(View view, Context context) {
        this.context = context;
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The returned placeholder has zero bounds until the image arrives, so it takes no space
        // at first.
        DelegatingDrawable imageDrawable = new DelegatingDrawable();
        ImageFetchTask task = new ImageFetchTask(imageDrawable);
        task.execute(source);
        return imageDrawable;
    }

    public class ImageFetchTask extends AsyncTask<String, Void, Drawable> {
        DelegatingDrawable target;

        public ImageFetchTask(DelegatingDrawable delegatingDrawable) {
            this.target = delegatingDrawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return fetchInBackground(params);
        }

        protected Drawable fetchInBackground(String... params) {
            String source = params[0];
            return loadDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            applyDrawable(result);
        }

        protected void applyDrawable(Drawable result) {
            if (result != null) {
                // The placeholder takes the loaded image's intrinsic size before the view is
                // invalidated, so the redraw uses the real dimensions.
                target.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                target.delegate = result;
                view.invalidate();
            }
        }

        public Drawable loadDrawable(String source) {
            try {
                Bitmap bitmap = fetchBitmap(source);
                Drawable drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        private Bitmap fetchBitmap(String urlString) throws IOException {
            // Picasso's synchronous get() must not run on the main thread; here it runs inside
            // doInBackground.
            Picasso p = Picasso.get();
            Bitmap bitmap = p.load(Uri.parse(urlString)).get();
            return bitmap;
        }
    }
}
