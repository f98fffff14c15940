/*
 * Resolves per-organisation folders under the app's external files directory, creating them on
 * first use, and offers stream, bitmap and content URI helpers for files kept there. Each
 * level-specific folder accessor goes through dir, so each path has the form
 * root/organisationId/name. If the folder cannot be made, it fails with IOException rather than
 * returning a folder that does not exist.
 */
package io.aida.plato.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import io.aida.plato.OrganisationLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on the device, one set per organisation.
 */
public class AppFiles {

    private static File root(Context context) {
        return context.getExternalFilesDir(null);
    }

    private static File dir(Context context, OrganisationLevel level, String name) throws IOException {
        File dir = new File(new File(root(context), level.getOrganisationId()), name);
        // A plain file already at this path also fails here, since isDirectory is false and mkdirs
        // cannot create a folder over it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    public static File noMediaDir(Context context) {
        // Only builds the path at the root, shared by all organisations; nothing is created here.
        return new File(root(context), ".nomedia");
    }

    public static File tempDir(Context context, OrganisationLevel level) throws IOException {
        return dir(context, level, "temp");
    }

    public static void clearTempDir(Context context, OrganisationLevel level) throws IOException {
        File[] files = tempDir(context, level).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are deleted and each result is ignored, so a non-empty
                // subfolder stays.
                file.delete();
            }
        }
    }

    public static File createTempImageFile(Context context, OrganisationLevel level) throws IOException {
        // Creates an empty file with a unique name made of IMG_, random digits and .png.
        return File.createTempFile("IMG_", ".png", tempDir(context, level));
    }

    public static File documentsDir(Context context, OrganisationLevel level) throws IOException {
        return dir(context, level, "documents");
    }

    public static File userImagesDir(Context context, OrganisationLevel level) throws IOException {
        return dir(context, level, "images");
    }

    public static File notesDir(Context context, OrganisationLevel level) throws IOException {
        return dir(context, level, "notes");
    }

    public static File mainSplashDir(Context context, OrganisationLevel level) throws IOException {
        return dir(context, level, "splash");
    }

    public static File surveyDir(Context context, OrganisationLevel level, String featureId) throws IOException {
        // mkdirs creates the surveys folder and the feature folder together, giving one folder per
        // feature.
        return dir(context, level, "surveys/" + featureId);
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument has no effect; the stream is closed even
            // when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            // Closes the caller's input stream too, so callers must not reuse it.
            in.close();
        }
    }

    public static String getDisplayName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getLastPathSegment();
        }
        try {
            int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // Falls back to the URI's last path segment when there is no cursor, no row or no
            // display-name column.
            return cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : uri.getLastPathSegment();
        } finally {
            cursor.close();
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file URI already carries the path. Content URIs are asked for the DATA column, and
            // null comes back when there is no cursor or no row.
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
