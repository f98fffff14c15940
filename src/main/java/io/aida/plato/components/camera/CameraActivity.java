/*
 * Launches the system video capture into a temp file in the app's external Movies folder. It
 * returns that file's path as "video_path" when recording produced data. The path is kept across
 * recreation so the capture result still finds its file.
 */
package io.aida.plato.components.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

// Records a video of at most "max_video_length" seconds with the device camera and hands back its "video_path"
public class CameraActivity extends Activity {

    private static final int RECORD_VIDEO = 1;

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the capture is already running, so only the file is restored and no
            // second capture is started.
            videoFile = new File(savedInstanceState.getString("video_path"));
            return;
        }
        try {
            videoFile = File.createTempFile("video", ".mp4", getExternalFilesDir(Environment.DIRECTORY_MOVIES));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        // A missing or non-positive length sets no duration limit on the capture intent.
        int maxLength = getIntent().getIntExtra("max_video_length", 0);
        if (maxLength > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxLength);
        }
        startActivityForResult(intent, RECORD_VIDEO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("video_path", videoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A zero-length file counts as failure even with RESULT_OK. In that case, and on cancel,
        // the temp file is deleted.
        if (requestCode == RECORD_VIDEO && resultCode == RESULT_OK && videoFile.length() > 0) {
            Intent result = new Intent();
            result.putExtra("video_path", videoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            videoFile.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
