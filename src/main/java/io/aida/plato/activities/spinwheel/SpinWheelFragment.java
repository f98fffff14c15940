/*
 * Runs a spin-the-wheel game followed by a contact form. Wheel data and images come from
 * SpinwheelRepository. A drag on the wheel while in STATE_READY starts a five-second decelerating
 * spin to a random segment, and afterwards the replay and proceed buttons appear. The state field
 * alone decides, through updateButtons, which of play, replay and done are visible. A winning
 * spin, or pressing play on a wheel already played, switches to the form. The form needs a login,
 * a first name and an email, and its data is staged through SpinwheelLeadRepository.
 */
package io.aida.plato.activities.spinwheel;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.f.RotationDirection;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.FormSubmission;
import io.aida.plato.model.SpinWheel;
import io.aida.plato.model.SpinWheelHolder;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SpinwheelLeadRepository;
import io.aida.plato.repository2.SpinwheelRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;

public class SpinWheelFragment extends StarterFragment {

    private View play;
    private View replay;
    private View done;
    private View submit;
    private View cancel;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private ImageView wheel;
    private ImageView arrow;
    private TextView firstNameLabel;
    private TextView lastNameLabel;
    private TextView emailLabel;
    private TextView phoneLabel;

    private ImageView cancelButton;
    private ImageView submitButton;
    private ImageView replayButton;
    private ImageView playButton;
    private ImageView proceedButton;

    private View game;
    private View form;

    private StringResolver strings;
    private String featureId;
    private SpinwheelRepository spinWheelRepository;
    private SpinwheelLeadRepository submissionRepository;
    private SpinWheelHolder spinWheel;
    private MediaPlayer spinSound;

    /**
     * Flow: IDLE (0) goes to READY (1) on play or replay, READY goes to SPINNING (2) on a drag,
     * and SPINNING goes to DONE (3) 5200 ms later. resetForm returns to IDLE. Only READY lets a
     * drag start a spin.
     */
    private int state = 0;
    private final int STATE_READY = 1;
    private final int STATE_IDLE = 0;
    private final int STATE_SPINNING = 2;
    private final int STATE_DONE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feature_id argument scopes both repositories, and the resolver is built for the same
        // level.
        this.featureId = getArguments().getString("feature_id");
        spinWheelRepository = new SpinwheelRepository(getActivity(), featureId, level);
        submissionRepository = new SpinwheelLeadRepository(getActivity(), featureId, level);
        strings = new StringResolver(getActivity(), level);
    }

    @Override
    public void onProgressHidden() {
        // The reloaded data replaces spinWheel only when the load succeeded, the fragment is still
        // attached and the data differs. The images are then reloaded and the game returns to
        // IDLE.
        spinWheelRepository.loadAll(new ResultCallback<SpinWheelHolder>() {
            @Override
            public void onResult(boolean success, SpinWheelHolder restItems) {
                if (success && isAttached() && !spinWheel.equals(restItems)) {
                    spinWheel = restItems;
                    loadImages();
                    state = STATE_IDLE;
                }
            }
        });
    }

    @Override
    public void setupViews() {
        wheel = (ImageView) getView().findViewById(R.id.wheel);
        arrow = (ImageView) getView().findViewById(R.id.arrow);
        cancelButton = (ImageView) getView().findViewById(R.id.cancel_button);
        submitButton = (ImageView) getView().findViewById(R.id.submit_button);
        replayButton = (ImageView) getView().findViewById(R.id.replay_button);
        playButton = (ImageView) getView().findViewById(R.id.play_button);
        proceedButton = (ImageView) getView().findViewById(R.id.proceed_button);
        arrow = (ImageView) getView().findViewById(R.id.arrow);
        replay = getView().findViewById(R.id.replay);
        play = getView().findViewById(R.id.play);
        done = getView().findViewById(R.id.done);
        submit = getView().findViewById(R.id.submit);
        cancel = getView().findViewById(R.id.cancel);
        game = getView().findViewById(R.id.game);
        form = getView().findViewById(R.id.form);
        // Holds the sound that is started each time a spin begins.
        spinSound = MediaPlayer.create(getActivity(), R.raw.spinwheel);
        firstNameEdit = (EditText) getView().findViewById(R.id.first_name_edit);
        lastNameEdit = (EditText) getView().findViewById(R.id.last_name_edit);
        emailEdit = (EditText) getView().findViewById(R.id.email_edit);
        phoneEdit = (EditText) getView().findViewById(R.id.phone_edit);
        firstNameLabel = (TextView) getView().findViewById(R.id.first_name_label);
        lastNameLabel = (TextView) getView().findViewById(R.id.last_name_label);
        emailLabel = (TextView) getView().findViewById(R.id.email_label);
        phoneLabel = (TextView) getView().findViewById(R.id.phone_label);
    }

    private GestureDetectorCompat gestureHelper;

    @Override
    public void setupData() {

        gestureHelper = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
            // Kept on the listener so every spin reuses this one field.
            RotateAnimation rotateAnimation;
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

                //Wheel State Logic
                if (state == STATE_READY) {

                    SpinWheel spinWheelData = spinWheel.getSpinWheel();

                    spinSound.start();

                    state = STATE_SPINNING;

                    // 1440 degrees is four full turns, added so the wheel spins visibly before it
                    // lands.
                    int factor = 1440;
                    Random random = new Random();

                    int wheelRange = spinWheelData.getSegments();

                    SecureRandom secureRandom = new SecureRandom();
                    // The target segment index is drawn from SecureRandom in the range [0,
                    // segments).
                    int nextRotation = secureRandom.nextInt(wheelRange);
                    Log.d("SpinWheelFragment", String.valueOf(nextRotation));

                    // Casting to float before dividing keeps the fraction. For example, with 8
                    // segments and index 3: 3 / 8 * 360 = 135 degrees.
                    float angle = (float) nextRotation / wheelRange * 360f;

                    // Adds a random offset inside one segment: with 8 segments, 360 / 8 = 45, so
                    // the offset is 0 to 44 and the angle ends between 135 and 179.
                    float offsetAngle = random.nextInt(360/wheelRange);

                    angle += offsetAngle;

                    //Calculate user touch gesture rotation
                    RotationDirection dir = RotationDirection.rotationOf(motionEvent.getX(), motionEvent.getY(), motionEvent1.getX(), motionEvent1.getY(), wheel.getWidth(), wheel.getRight());

                    //Perform clockwise or antiClockwise rotation
                    if (dir.equals(RotationDirection.clockwise)) {

                        // A clockwise drag rotates to 1440 - angle (an angle of 150 gives 1290
                        // degrees). Any other direction rotates to the negative of that, -1290.
                        rotateAnimation = new RotateAnimation(0, factor - angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    }else {
                        rotateAnimation = new RotateAnimation(0, 0 - factor + angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    }
                    rotateAnimation.setInterpolator(new DecelerateInterpolator());
                    // fillAfter keeps the wheel at its final angle after the five seconds, until
                    // resetAnimation replaces the animation.
                    rotateAnimation.setDuration(5000);
                    rotateAnimation.setFillAfter(true);
                    wheel.startAnimation(rotateAnimation);

                    //On wheel stop, display action buttons
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            state = STATE_DONE;
                            updateButtons();
                        }
                    }, 5200);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });

        //On wheel drag by user
        wheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                gestureHelper.onTouchEvent(ev);
                return true;
            }
        });

        //On play button clicked by user
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A wheel already played skips straight to the form. Otherwise the game enters
                // READY, which hides all three buttons until a drag spins the wheel.
                if (spinWheel.getSpinWheel().isPlayed()) {
                    game.setVisibility(View.GONE);
                    form.setVisibility(View.VISIBLE);
                }else{
                    state = STATE_READY;
                    updateButtons();
                }
            }
        });

        //On replay button clicked by user
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel snaps back to 0 degrees before the next spin is allowed.
                state = STATE_READY;
                resetAnimation();
                updateButtons();
            }
        });

        //On proceed button clicked by user
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a winner moves on to the form; anyone else is sent back to IDLE with the
                // form cleared.
                if (spinWheel.getSpinWheel().isWinner()) {
                    game.setVisibility(View.GONE);
                    form.setVisibility(View.VISIBLE);
                }else{
                    resetForm();
                }
            }
        });

        //On cancel button clicked by user
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetForm();
            }
        });

        //On submit button clicked by user
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submission runs only for a logged-in user; LoginGuard otherwise prompts for
                // login.
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        String firstName = firstNameEdit.getText().toString();
                        String lastName = lastNameEdit.getText().toString();
                        String email = emailEdit.getText().toString();
                        String phone = phoneEdit.getText().toString();

                        // First name and email are required; last name and phone may be empty
                        // strings.
                        if (!StringUtils.isEmpty(firstName) && !StringUtils.isEmpty(email)) {

                            JSONObject data = new JsonBuilder()
                                    .put("first_name", firstName)
                                    .put("last_name", lastName)
                                    .put("email", email)
                                    .put("phone", phone)
                                    .put("item_id", featureId)
                                    .build();

                            // The payload carries the feature id as item_id. The callback is null,
                            // so nothing waits for the result and the saved toast appears straight
                            // away.
                            submissionRepository.stageAndCreate(new FormSubmission(data), null);

                            Toasts.showAltToast(getActivity(), strings.getString("spinwheel.message.saved"));

                            // After a submission for a played wheel, the game view comes back in
                            // READY. Otherwise everything resets to IDLE.
                            if (spinWheel.getSpinWheel().isPlayed()) {
                                state = STATE_READY;
                                game.setVisibility(View.VISIBLE);
                                form.setVisibility(View.GONE);
                                updateButtons();
                            }else{
                                resetForm();
                            }

                        } else {
                            Toasts.showToast(getActivity(), strings.getString("spinwheel.message.mandatory_empty"));
                        }
                    }
                });
            }
        });

        updateButtons();

        // The form starts hidden, and only the game view shows at first.
        form.setVisibility(View.GONE);
    }

    /**
     * A one-millisecond zero-degree animation replaces the filled-after spin, so the wheel snaps
     * back to its start.
     */
    private void resetAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1);
        wheel.startAnimation(rotateAnimation);
    }

    /**
     * Returns to IDLE, shows the game again, clears all four fields and resets the wheel.
     */
    private void resetForm() {
        state = STATE_IDLE;
        updateButtons();
        game.setVisibility(View.VISIBLE);
        form.setVisibility(View.GONE);
        firstNameEdit.setText("");
        lastNameEdit.setText("");
        phoneEdit.setText("");
        emailEdit.setText("");
        resetAnimation();
    }

    /**
     * IDLE shows only play. READY and SPINNING show none of the three buttons. DONE shows replay
     * and done.
     */
    private void updateButtons() {
        if (state == STATE_IDLE) {
            play.setVisibility(View.VISIBLE);
            replay.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
        }else if(state == STATE_READY || state == STATE_SPINNING){
            play.setVisibility(View.GONE);
            replay.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
        }else {
            play.setVisibility(View.GONE);
            replay.setVisibility(View.VISIBLE);
            done.setVisibility(View.VISIBLE);
        }
    }

    private void loadImages() {

        // The result is assigned whatever the success flag says. When it carries no wheel data,
        // the images are skipped but the progress is still hidden.
        spinWheelRepository.loadAsync(new ActivityBoundCallback<SpinWheelHolder>(this) {
            @Override
            public void onResult(boolean success, SpinWheelHolder restItems) {
                spinWheel = restItems;

                SpinWheel spinWheelData = spinWheel.getSpinWheel();

                if (spinWheelData != null) {

                    Picasso.get().load(spinWheelData.getWheelImage()).into(wheel);

                    // The bundled arrow drawable is used when the data has no arrow image.
                    if (StringUtils.isEmpty(spinWheelData.getArrowImage())) {
                        Picasso.get().load(R.drawable.spinwheel_default_arrow).into(arrow);
                    }else{
                        Picasso.get().load(spinWheelData.getArrowImage()).into(arrow);
                    }
                }

                hideProgress();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyCardAndTexts(getView(), Arrays.asList(firstNameLabel, lastNameLabel, emailLabel, phoneLabel), new ArrayList<TextView>());
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(firstNameEdit, lastNameEdit, emailEdit, phoneEdit));

        // The modal_ok drawable is tinted twice, once for the submit button and once for proceed.
        Bitmap cancelModalIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.modal_ok, palette.textOnCardColor());
        Bitmap cancelCancelIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.modal_close, palette.textOnCardColor());

        Bitmap playIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.spinwheel_play_now, palette.textOnCardColor());
        Bitmap restartIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.spinwheel_restart, palette.textOnCardColor());

        Bitmap proceedIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.modal_ok, palette.textOnCardColor());

        cancelButton.setImageBitmap(cancelCancelIcon);
        submitButton.setImageBitmap(cancelModalIcon);
        replayButton.setImageBitmap(restartIcon);
        playButton.setImageBitmap(playIcon);
        proceedButton.setImageBitmap(proceedIcon);
    }


    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // A pull-to-refresh reloads through the same path as onProgressHidden; the completion
        // handler is not called here.
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        // Content binding only loads the wheel and arrow images; hideProgress runs when they
        // arrive.
        loadImages();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.spin_wheel;
    }
}
