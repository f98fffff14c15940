/*
 * Scans QR codes with the camera and completes a challenge task when the scanned text matches the
 * task's expected code. onCreate parses the task and challenge JSON from the fragment arguments
 * and setupViews binds the scanner view. setupData then requests the camera permission, and
 * decoding starts only once the permission is granted. Each decoded result passes a duplicate
 * check, then either saves a completed TaskSubmission and finishes the host activity or shows a
 * toast. The scanner is resumed and paused along with the fragment lifecycle and the base class's
 * binding and progress callbacks.
 */
package io.aida.plato.activities.challenges.qrcode;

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

import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ChallengeTaskQrCodeFragment extends StarterFragment {

    protected StringResolver translator;
    private String featureId;
    /**
     * Text of the most recent decoded code, shared across callbacks so the same code seen in
     * consecutive frames is handled once. It stays set after a wrong code, so after reading wrong
     * code A, another read of A is ignored until a different code has been scanned.
     */
    private String lastScannedCode;
    private Challenge challenge;
    private ChallengeTask challengeTask;
    private ChallengeTaskAnswerRepository answerSubmitter;
    private BeepManager beepManager;
    private DecoratedBarcodeView scannerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // These argument keys match the ones filled in by
        // ChallengeTaskQrCodeModalActivity.createFragment. The task and challenge arrive as JSON
        // strings and are parsed back into models here.
        featureId = bundle.getString("feature_id");
        translator = new StringResolver(getActivity(), level);
        challengeTask = new ChallengeTask(JsonParser.parse(bundle.getString("challenge_task")));
        challenge = new Challenge(JsonParser.parse(bundle.getString("challenge")));
        beepManager = new BeepManager(getActivity());
        // Scoped by feature id and challenge id; the scan callback saves through this instance.
        answerSubmitter = new ChallengeTaskAnswerRepository(getActivity(), featureId, challenge.getId(), level);

    }

    @Override
    public void setupViews() {
        scannerView = (DecoratedBarcodeView) getView().findViewById(R.id.barcode_scanner);
    }

    @Override
    public void setupData() {

        // Skips the request while another Dexter request is still pending, and in that case this
        // call starts no decoding.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {

                // Handler for the snackbar's Settings action. It opens the system details screen
                // for this app's package, where a permanently denied camera permission can be
                // granted by hand.
                View.OnClickListener settingsClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // build the intent that displays the App settings screen
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    // decodeContinuous keeps delivering a result for every decoded frame until the
                    // scanner is paused, which is why barcodeResult filters repeats itself.
                    scannerView.decodeContinuous(new BarcodeCallback() {
                        @Override
                        public void barcodeResult(BarcodeResult result) {
                            // A null text, or the same text as the previous scan, is dropped
                            // before the beep, so holding the camera on one code gives a single
                            // beep and a single save or toast.
                            if (result.getText() == null || result.getText().equals(lastScannedCode)) {
                                // Prevent duplicate scans
                                return;
                            }
                            lastScannedCode = result.getText();
                            beepManager.playBeepSoundAndVibrate();

                            // Exact, case-sensitive comparison with the task's expected text. On a
                            // match the answer is saved as complete with a timestamp in whole
                            // seconds, e.g. 12,345 ms becomes 12 after integer division.
                            if (challengeTask.getQrCodeText().equals(lastScannedCode)) {
                                JSONObject answer = new JsonBuilder()
                                        .put("challenge_task_id", challengeTask.getId())
                                        .put("is_complete", true)
                                        .put("timestamp", new Date().getTime() / 1000).build();
                                TaskSubmission submission = new TaskSubmission(answer);
                                answerSubmitter.save(submission);
                                // Closing the host activity ends scanning after the first correct
                                // code, so this screen saves at most one submission.
                                getActivity().finish();

                            } else {
                                Toasts.showToast(getActivity(), "Not the correct code");
                            }

                        }

                        @Override
                        public void possibleResultPoints(List<ResultPoint> resultPoints) {

                        }
                    });

                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse denied) {
                    // Only a permanent denial gets feedback; an ordinary denial returns silently
                    // and this request never starts the scanner.
                    if (denied.isPermanentlyDenied()) {
                        Snackbar.make(getView(), translator.getString("global.message.camera_permission"),  Snackbar.LENGTH_LONG)
                                .setAction("Settings", settingsClickListener).show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                    // Goes straight on to the system prompt without showing any rationale.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.CAMERA);
        }

    }

    private void restartScanner() {
        resumeScanner();

    }

    /**
     * The null checks here and in pauseScanner make both methods no-ops until setupViews has
     * assigned scannerView.
     */
    private void resumeScanner() {
        if (this.scannerView != null) {
            this.scannerView.resume();
        }
    }

    private void pauseScanner() {
        if (this.scannerView != null) {
            this.scannerView.pause();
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
    public void onProgressHidden() {
        resumeScanner();
    }

    @Override
    protected void bindContent() {
        restartScanner();
        hideProgress();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_qr;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeScanner();
    }

    @Override
    public void onPause() {
        // Stops camera preview and decoding when the fragment leaves the foreground; onResume
        // starts them again.
        pauseScanner();
        super.onPause();
    }

}
