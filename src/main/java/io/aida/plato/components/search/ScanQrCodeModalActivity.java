/*
 * Shows a camera barcode scanner in a modal screen and hands the first accepted decoded text back
 * to the caller as the "data" extra with RESULT_OK. setupViews looks up the scanner view, and
 * setupData requests the camera permission and, once it is granted, starts continuous decoding.
 * onResume and onPause start and stop the camera as the activity becomes visible or hidden. If the
 * permission is permanently denied, a snackbar offers a shortcut to the app's system settings
 * page. The last accepted text is kept so that repeats of the same code are ignored.
 */
package io.aida.plato.components.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.PermissionToken;

import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.List;

public class ScanQrCodeModalActivity extends ModalActivity {
    protected StringResolver strings;
    /**
     * Text of the most recently accepted scan; it starts null, so the first non-null result is
     * always accepted.
     */
    private String lastScanned;
    private com.google.zxing.client.android.BeepManager scanFeedback;
    private DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This field shadows the base class's field of the same name, so it is copied here for the
        // listeners below to read.
        this.strings = super.strings;
        this.scanFeedback = new com.google.zxing.client.android.BeepManager(this);
        this.hideActionButton();
    }

    @Override
    public void setupViews() {
        this.barcodeView = (DecoratedBarcodeView) getContentView().findViewById(R.id.barcode_scanner);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumeScanner();
    }

    @Override
    public void onPause() {
        this.pauseScanner();
        super.onPause();
    }

    @Override
    public void setupData() {
        // While another Dexter request is in progress nothing is requested, and scanning is not
        // started by this call.
        if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
            com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                View.OnClickListener openSettingsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI aims the details screen at this app itself.
                        Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Goes straight on to the system prompt without showing any rationale first.
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                    // The callback runs for each decoded frame, and decoding goes on until a
                    // result passes the check below.
                    ScanQrCodeModalActivity.this.barcodeView.decodeContinuous(new com.journeyapps.barcodescanner.BarcodeCallback() {

                        @Override
                        public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
                            // Null text or a repeat of lastScanned is dropped, so a code held in
                            // view beeps only once.
                            if (result.getText() == null || result.getText().equals(lastScanned)) {
                                return;
                            } else {
                                lastScanned = result.getText();
                                scanFeedback.playBeepSoundAndVibrate();
                            }
                            Bundle conData = new Bundle();
                            conData.putString("data", lastScanned);
                            Intent intent = new Intent();
                            intent.putExtras(conData);
                            // For example, scanning "ABC" returns RESULT_OK with the extra data =
                            // "ABC" and closes the modal.
                            ScanQrCodeModalActivity.this.setResult(RESULT_OK, intent);
                            ScanQrCodeModalActivity.this.finish();
                        }

                        @Override
                        public void possibleResultPoints(List<ResultPoint> resultPoints) {

                        }
                    });
                }

                @Override
                public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                    // A plain denial does nothing, and only a permanent one shows the snackbar,
                    // whose Settings action opens the app details page.
                    if (response.isPermanentlyDenied()) {
                        // The duration 0 equals Snackbar.LENGTH_LONG.
                        Snackbar.make(getContentView(), strings.getString("global.message.camera_permission"), 0)
                                .setAction("Settings", openSettingsListener)
                                .show();
                    }
                }
            }, android.Manifest.permission.CAMERA);
        }
    }

    private void resumeScanner() {
        // Skips silently while barcodeView has not yet been assigned by setupViews.
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    private void pauseScanner() {
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.challenge_task_qr;
    }

    @Override
    protected String getHeaderTitle() {
        // An empty title leaves the modal header without text.
        return "";
    }

    @Override
    protected void onActionClick() {

    }
}
