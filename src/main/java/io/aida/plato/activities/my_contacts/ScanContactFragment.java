/*
 * Asks for the camera permission through Dexter, then decodes barcodes continuously from the
 * scanner view. Each new code goes to ContactsService.searchContacts, and a user found there opens
 * AddContactModalActivity while this screen closes. lastScannedCode is shared by the decode
 * callback and the search callback: it stops repeats of one code while its search is pending or
 * has succeeded, and it is cleared when a search finds nobody, so the same badge can be tried
 * again. The scanner is resumed in bindContent and onResume and paused in onPause.
 */
package io.aida.plato.activities.my_contacts;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ContactsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.List;

// Scans the QR code on a person's badge, looks the person up and opens them as a contact
public class ScanContactFragment extends StarterFragment {

    private String featureId;
    /**
     * The last code handed to a search; null means none is pending, so the next read of any code,
     * even the previous one, starts a new search.
     */
    private String lastScannedCode;
    private BeepManager beepManager;
    private DecoratedBarcodeView scannerView;
    private ContactsService contactsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        beepManager = new BeepManager(getActivity());
        // Built once from the "feature_id" argument and reused for every scan.
        contactsService = new ContactsService(getActivity(), featureId, level);
    }

    @Override
    public void setupViews() {
        scannerView = (DecoratedBarcodeView) getView().findViewById(R.id.barcode_scanner);
    }

    @Override
    public void setupData() {
        // When a Dexter request is already in flight, no second one is started and the scanner is
        // not set up on this pass.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {

                // Opens this app's system settings page, where a permanently denied permission can
                // be granted again.
                View.OnClickListener settingsClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                        startActivity(intent);
                    }
                };

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    scannerView.decodeContinuous(new BarcodeCallback() {
                        @Override
                        public void barcodeResult(BarcodeResult result) {
                            // While a code stays in view the decoder reports it again and again;
                            // comparing with lastScannedCode turns that stream into one lookup for
                            // each distinct code.
                            if (result.getText() == null || result.getText().equals(lastScannedCode)) {
                                return;
                            }
                            lastScannedCode = result.getText();
                            // The beep and vibration confirm the read before the lookup answers.
                            beepManager.playBeepSoundAndVibrate();
                            openContact(lastScannedCode);
                        }

                        @Override
                        public void possibleResultPoints(List<ResultPoint> resultPoints) {
                        }
                    });
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse denied) {
                    // A plain denial shows nothing; only a permanent one gets the snackbar with
                    // its link to settings.
                    if (denied.isPermanentlyDenied()) {
                        Snackbar.make(getView(), strings.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG)
                                .setAction("Settings", settingsClickListener).show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                    // No rationale is shown; the request simply goes on to the system dialog.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.CAMERA);
        }
    }

    private void openContact(String code) {
        contactsService.searchContacts(code, new ResultCallback<User>() {
            @Override
            public void onResult(boolean success, User user) {
                if (!isAttached()) {
                    return;
                }
                // A successful answer with no user is handled the same as not found.
                if (success && user != null) {
                    Intent intent = new Intent(getActivity(), AddContactModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("contact", new JsonBuilder().put("user", JsonParser.parse(user.toString())).build().toString())
                            .putString("feature_id", featureId)
                            .apply();
                    startActivity(intent);
                    // Finishing the host activity means leaving the modal does not return to this
                    // scanner.
                    getActivity().finish();
                } else {
                    // Clearing the last code lets the same badge be scanned again after a miss.
                    lastScannedCode = null;
                    Toasts.showToast(getActivity(), strings.getString("my_contact.message.not_found"));
                }
            }
        });
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void bindContent() {
        scannerView.resume();
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_qr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // scannerView is set only in setupViews, so onResume and onPause can run while it is still
        // null, hence the checks.
        if (scannerView != null) {
            scannerView.resume();
        }
    }

    @Override
    public void onPause() {
        if (scannerView != null) {
            // Pausing the scanner stops the camera while the screen is not in front.
            scannerView.pause();
        }
        super.onPause();
    }
}
