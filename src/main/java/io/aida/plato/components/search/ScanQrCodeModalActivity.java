package io.aida.plato.components.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.c.r;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.a.c_2;
import com.karumi.dexter.j_2;

import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.List;

public class ScanQrCodeModalActivity extends ModalActivity {
    protected StringResolver strings;
    private String lastScanned;
    private com.google.c.b.a.b_2 scanFeedback;
    private DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.scanFeedback = new com.google.c.b.a.b_2(this);
        this.hideActionButton();
    }

    @Override
    public void findViews() {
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
    public void requestCameraPermission() {
        if (!com.karumi.dexter.b_2.a()) {
            com.karumi.dexter.b_2.a(new com.karumi.dexter.a.b.a_2() {
                View.OnClickListener openSettingsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };

                @Override
                public void a(c_2 permission, j_2 token) {
                    token.a();
                }

                @Override
                public void a(com.karumi.dexter.a.b_2 response) {
                    ScanQrCodeModalActivity.this.barcodeView.b(new com.journeyapps.barcodescanner.a_2() {

                        @Override
                        public void a(com.journeyapps.barcodescanner.b_2 result) {
                            if (result.b() == null || result.b().equals(lastScanned)) {
                                return;
                            } else {
                                lastScanned = result.b();
                                scanFeedback.a();
                            }
                            Bundle conData = new Bundle();
                            conData.putString("data", lastScanned);
                            Intent intent = new Intent();
                            intent.putExtras(conData);
                            ScanQrCodeModalActivity.this.setResult(RESULT_OK, intent);
                            ScanQrCodeModalActivity.this.finish();
                        }

                        @Override
                        public void a(List<r> resultPoints) {

                        }
                    });
                }

                @Override
                public void a(com.karumi.dexter.a.a_2 response) {
                    if (response.a()) {
                        Snackbar.a(getContentView(), strings.resolve("global.message.camera_permission"), 0)
                                .a("Settings", openSettingsListener)
                                .a();
                    }
                }
            }, android.Manifest.permission.CAMERA);
        }
    }

    private void resumeScanner() {
        if (barcodeView != null) {
            barcodeView.b();
        }
    }

    private void pauseScanner() {
        if (barcodeView != null) {
            barcodeView.a();
        }
    }

    @Override
    public void setupContent() {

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
        return "";
    }

    @Override
    protected void onActionClick() {

    }
}
