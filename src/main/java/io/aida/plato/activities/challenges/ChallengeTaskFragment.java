/*
 * Shows a single challenge task and lets the user start it, view its result or print a submitted
 * photo. onCreate parses the task and its challenge from the fragment arguments and opens a
 * ChallengeTaskAnswerRepository for that feature, challenge and level. refresh tints the per-type
 * icons and wraps them in inset drawables. populateView then picks one of those drawables and a
 * start label by task type, and reads the stored submission to switch between the "not started"
 * and "completed" layouts. startTask opens a separate modal activity for each task type and passes
 * the same serialized task, challenge, feature id and level to each.
 */
package io.aida.plato.activities.challenges;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ChallengeTaskFragment extends StarterFragment {

    /**
     * Stored answers are scoped by activity, feature id, challenge id and level. Every lookup here
     * is by task id.
     */
    private ChallengeTaskAnswerRepository repository;

    private String featureId;
    private ChallengeTask taskModel;
    private Challenge challengeModel;

    @BindView(R.id.image)
    CircleImageView taskImage;

    @BindView(R.id.completed)
    CircleImageView completedImage;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.description)
    TextView description;

    @BindView(R.id.points)
    TextView points;

    @BindView(R.id.start)
    Button start;

    @BindView(R.id.photo_bottom_bar)
    View photoBottomBar;

    @BindView(R.id.photo_title)
    TextView photoTitle;

    @BindView(R.id.print)
    ImageView print;

    @BindView(R.id.user_image_container)
    View userImageContainer;

    @BindView(R.id.user_image)
    ImageView userImage;

    private Bitmap puzzleIcon;
    private Bitmap cameraIcon;
    private Bitmap gpsIcon;
    private Bitmap quizIcon;
    private Bitmap qrIcon;
    private Bitmap completedIcon;

    /**
     * These drawables are built in refresh and shown by populateView. Until refresh has run they
     * are null, and setting a null drawable clears the image.
     */
    private InsetDrawable photoDrawable;
    private InsetDrawable gpsDrawable;
    private InsetDrawable qrDrawable;
    private InsetDrawable quizDrawable;
    private InsetDrawable puzzleDrawable;
    private InsetDrawable completedDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        this.featureId = data.getString("feature_id");
        this.taskModel = new ChallengeTask(JsonParser.parse(data.getString("challenge_task")));
        this.challengeModel = new Challenge(JsonParser.parse(data.getString("challenge")));
        // The repository needs the challenge id, so the challenge must be parsed first. All three
        // arguments are required: a missing string would reach JsonParser.parse as null.
        this.repository = new ChallengeTaskAnswerRepository(this.getActivity(), this.featureId, this.challengeModel.getId(), this.level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task;
    }

    @Override
    public void onProgressHidden() {
        // The view is filled at this hook rather than in setupViews, so the bound views and the
        // themed drawables are available.
        populateView();
    }

    @Override
    public void setupViews() {
        // Binds every @BindView field to the fragment's inflated view. It must run before
        // populateView or refresh touch those fields.
        ButterKnife.bind(this, this.getView());
    }

    @Override
    public void setupData() {

    }

    /**
     * The type checks are tested in this order and the first match wins. Each branch opens a
     * different modal activity with identical extras, including hide_toolbar set to true. The
     * mapping is checkin to quiz, photo to QR code, simple to take-photo, quiz to GPS check-in and
     * survey to puzzle. If no check matches, the tap does nothing.
     */
    @OnClick(R.id.start)
    void startTask() {

        if(taskModel.isCheckinType()) {
            Intent i = new Intent(getActivity(), ChallengeTaskQuizModalActivity.class);
            new IntentBuilder(i)
                    .putParcelable("level", level)
                    .putBoolean("hide_toolbar", true)
                    .putString("challenge_task",taskModel.toString())
                    .putString("feature_id", featureId)
                    .putString("challenge", challengeModel.toString())
                    .apply();
            getActivity().startActivity(i);
        }else if(taskModel.isPhotoType()) {
            Intent i = new Intent(getActivity(), ChallengeTaskQrCodeModalActivity.class);
            new IntentBuilder(i)
                    .putParcelable("level", level).putBoolean("hide_toolbar", true)
                    .putString("challenge_task",taskModel.toString())
                    .putString("feature_id", featureId)
                    .putString("challenge", challengeModel.toString())
                    .apply();
            getActivity().startActivity(i);
        }else if(taskModel.isSimpleType()) {
            Intent i = new Intent(getActivity(), ChallengeTaskTakePhotoModalActivity.class);
            new IntentBuilder(i)
                    .putParcelable("level", level).putBoolean("hide_toolbar", true)
                    .putString("challenge_task", taskModel.toString())
                    .putString("feature_id", featureId)
                    .putString("challenge", challengeModel.toString())
                    .apply();
            getActivity().startActivity(i);
        }else if(taskModel.isQuizType()) {
            Intent i = new Intent(getActivity(), ChallengeTaskGpsCheckinModalActivity.class);
            new IntentBuilder(i)
                    .putParcelable("level", level).putBoolean("hide_toolbar", true)
                    .putString("challenge_task", taskModel.toString())
                    .putString("feature_id", featureId)
                    .putString("challenge", challengeModel.toString())
                    .apply();
            getActivity().startActivity(i);
        }else if(taskModel.isSurveyType()) {
            Intent i = new Intent(getActivity(), ChallengeTaskPuzzleModalActivity.class);
            new IntentBuilder(i)
                    .putParcelable("level", level).putBoolean("hide_toolbar", true)
                    .putString("challenge_task", taskModel.toString())
                    .putString("feature_id", featureId)
                    .putString("challenge", challengeModel.toString())
                    .apply();
            getActivity().startActivity(i);
        }

    }

    @OnClick({R.id.card})
    void onComplete() {
        // Tapping the card closes the hosting activity rather than just this fragment.
        getActivity().finish();
    }

    @OnClick({R.id.print})
    void onPrint() {
        // The print work runs through SafeExecutor.runSafely.
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                TaskSubmission submission = repository.getTaskAnswer(taskModel.getId());
                if(submission != null) {
                    // Printing happens only when a submission exists, it is complete, the task is
                    // the simple type and the photo file is present on disk. In every other case
                    // the tap is silently ignored.
                    if(submission.isComplete() && taskModel.isSimpleType()) {
                        // The submission's photo URL is used as a local file path, not a remote
                        // address.
                        File file = new File(submission.getPhotoUrl());
                        if(file.exists()) {
                            PrintHelper photoPrinter = new PrintHelper(getActivity());
                            photoPrinter.setScaleMode(1);
                            photoPrinter.printBitmap("photo.png", BitmapFactory.decodeFile(file.getAbsolutePath()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the whole card from the task and its stored submission. It first resets each
     * visibility it later changes, so calling it again cannot leave the completed or photo layout
     * showing.
     */
    private void populateView() {

        print.setVisibility(View.GONE);
        points.setVisibility(View.GONE);

        userImageContainer.setVisibility(View.GONE);
        description.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        title.setText(taskModel.getTitle());
        description.setText(taskModel.getDescription());

        // Icon and start label follow the same type order as startTask. The photo type shows the
        // QR drawable and label, and the simple type shows the camera drawable and photo label.
        if(taskModel.isPhotoType()) {
            taskImage.setImageDrawable(qrDrawable);
            start.setText(strings.getString("challenge_task.labels.qr_code"));
        }else if(taskModel.isSimpleType()) {
            taskImage.setImageDrawable(photoDrawable);
            start.setText(strings.getString("challenge_task.labels.photo"));
        }else if(taskModel.isCheckinType()) {
            taskImage.setImageDrawable(quizDrawable);
            start.setText(strings.getString("challenge_task.labels.quiz"));
        }else if(taskModel.isQuizType()) {
            taskImage.setImageDrawable(gpsDrawable);
            start.setText(strings.getString("checkin_task.labels.checkin"));
        }else if(taskModel.isSurveyType()) {
            taskImage.setImageDrawable(puzzleDrawable);
            start.setText(strings.getString("checkin_task.labels.puzzle"));
        }

        if(challengeModel.hasCover()) {
            // Only the first cover image is used. hasCover is assumed to guarantee that the image
            // list is non-empty.
            String url = (String) challengeModel.getCover().getImages().get(0);
            palette.loadBackgroundImage(getView(), url);
        } else {
            palette.applyGradient(getView());
        }

        // No submission and an incomplete submission both end in the same state: start visible and
        // completed badge hidden.
        TaskSubmission submission = repository.getTaskAnswer(taskModel.getId());

        if(submission != null) {
            if(submission.isComplete()) {
                start.setVisibility(View.GONE);
                completedImage.setVisibility(View.VISIBLE);
                completedImage.setImageDrawable(completedDrawable);
                if(taskModel.hasPoints()) {
                    points.setVisibility(View.VISIBLE);
                    String text = strings.getString("challenge_task.labels.points");
                    // The score is put in front of the localized label. For example, a score of 40
                    // with the label "points" gives "40 points".
                    points.setText(String.format("%s " + text, String.valueOf(taskModel.calculateScore(submission))));
                }
                // A completed simple-type task swaps the title and description for the user's own
                // photo. The photo is loaded from its local file, and the print button is shown.
                if(taskModel.isSimpleType()) {
                    userImageContainer.setVisibility(View.VISIBLE);
                    description.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    userImage.setVisibility(View.VISIBLE);
                    photoTitle.setText(taskModel.getTitle());
                    print.setVisibility(View.VISIBLE);
                    Picasso.get().load(new File(submission.getPhotoUrl())).into(userImage);
                }
                // A completed survey task brings the start button back, relabelled as a result
                // button, so the user can reopen it.
                if(taskModel.isSurveyType()) {
                    start.setVisibility(View.VISIBLE);
                    start.setText(strings.getString("checkin_task.labels.result"));
                }
            }else {
                start.setVisibility(View.VISIBLE);
                completedImage.setVisibility(View.GONE);
            }
        }else {
            start.setVisibility(View.VISIBLE);
            completedImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        title.setTextColor(palette.fallbackColor1());
        description.setTextColor(palette.fallbackColor1());
        points.setTextColor(palette.fallbackColor1());
        palette.applySecondaryButtons(Arrays.asList(start));

        this.taskImage.setFillColor(palette.primaryColor());
        this.taskImage.setBorderColor(palette.textOnPrimaryColor());

        palette.applyCardAndTexts(photoBottomBar, Arrays.asList(photoTitle), new ArrayList<TextView>());

        puzzleIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.puzzle_selected, palette.textOnPrimaryColor());
        cameraIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.camera, palette.textOnPrimaryColor());
        gpsIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.location_black_filled, palette.textOnPrimaryColor());
        qrIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.qr_selected, palette.textOnPrimaryColor());
        quizIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.quiz_selected, palette.textOnPrimaryColor());
        completedIcon = ImageUtils.tintedBitmap(getActivity(), R.drawable.modal_ok, palette.fallbackColor1());

        photoDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), cameraIcon), ImageUtils.dpToPx(getActivity(), 16));
        gpsDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), gpsIcon), ImageUtils.dpToPx(getActivity(), 16));
        qrDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), qrIcon), ImageUtils.dpToPx(getActivity(), 16));
        quizDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), quizIcon), ImageUtils.dpToPx(getActivity(), 16));
        completedDrawable= new InsetDrawable(new BitmapDrawable(getActivity().getResources(), completedIcon), ImageUtils.dpToPx(getActivity(), 16));
        puzzleDrawable = new InsetDrawable(new BitmapDrawable(getActivity().getResources(), puzzleIcon), ImageUtils.dpToPx(getActivity(), 16));

        completedImage.setFillColor(palette.fallbackColor3());
        completedImage.setBorderColor(palette.fallbackColor1());
        completedImage.setImageDrawable(completedDrawable);

        this.taskImage.setFillColor(palette.primaryColor());
        this.taskImage.setBorderColor(palette.textOnPrimaryColor());

    }

    @Override
    protected void bindContent() {
        hideProgress();
    }
}
