/*
 * Shows the tasks of one challenge as a vertical path of cards. Completed tasks show a check mark
 * and a score, the next open task shows the user's pulsing avatar, and every later task is locked.
 * Themed icon drawables are built once in the constructor and shared by all cards. bindTask reads
 * each task's saved answer from ChallengeTaskAnswerRepository, picks one of three states and
 * records the last completed position in a field that both binding and tap handling use. A card
 * opens ChallengeTaskModalActivity only when its task is complete or it sits right after the last
 * completed position.
 */
package io.aida.plato.activities.challenges;

import agency.tango.android.avatarview.views.AvatarView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.ChallengeTaskList;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.avatar.AvatarLoader;

public class ChallengeTasksAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final ChallengeTaskList tasks;
    private OrganisationLevel level;
    private final ChallengeTaskAnswerRepository taskManager;
    private final InsetDrawable cameraDrawable;
    private final InsetDrawable locationDrawable;
    private final InsetDrawable puzzleDrawable;
    private final InsetDrawable qrDrawable;
    private final InsetDrawable quizDrawable;
    private final InsetDrawable lockDrawable;
    private final InsetDrawable okDrawable;
    private Context context;
    private String featureId;
    private final Bitmap puzzleBitmap;
    private final Bitmap cameraBitmap;
    private final Bitmap locationBitmap;
    private final Bitmap qrBitmap;
    private final Bitmap quizBitmap;
    private final Bitmap lockBitmap;
    private final Bitmap okBitmap;
    private final ThemeStyler theme;
    private Challenge challenge;
    private final StringResolver labels;
    private final AvatarLoader imageLoader;
    private final User user;
    /**
     * -1 means no completed task has been bound yet, so position 0 (-1 + 1) counts as the next
     * task. bindTask writes it and both bindTask and the card's click handler read it, so its
     * value depends on which positions have been bound so far.
     */
    private int lastCompletedPosition = -1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTask((ViewHolder) holder, position);
    }

    public ChallengeTasksAdapter(Context context, Challenge challenge, ChallengeTaskList tasks, OrganisationLevel level, String featureId) {
        this.challenge = challenge;
        this.tasks = tasks;
        this.level = level;

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;
        theme = new ThemeStyler(context, level);
        labels = new StringResolver(context, level);

        // Every icon is tinted with the theme's text-on-primary colour except the check mark,
        // which uses fallbackColor3.
        puzzleBitmap = ImageUtils.tintedBitmap(context, R.drawable.puzzle_selected, theme.textOnPrimaryColor());
        cameraBitmap = ImageUtils.tintedBitmap(context, R.drawable.camera, theme.textOnPrimaryColor());
        locationBitmap = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, theme.textOnPrimaryColor());
        qrBitmap = ImageUtils.tintedBitmap(context, R.drawable.qr_selected, theme.textOnPrimaryColor());
        quizBitmap = ImageUtils.tintedBitmap(context, R.drawable.quiz_selected, theme.textOnPrimaryColor());
        lockBitmap = ImageUtils.tintedBitmap(context, R.drawable.lock_filled, theme.textOnPrimaryColor());
        okBitmap = ImageUtils.tintedBitmap(context, R.drawable.ok, theme.fallbackColor3());

        // A single 16dp inset applies to all four sides and keeps each icon clear of the circle's
        // edge.
        cameraDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), cameraBitmap), ImageUtils.dpToPx(context, 16));
        locationDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), locationBitmap), ImageUtils.dpToPx(context, 16));
        puzzleDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), puzzleBitmap), ImageUtils.dpToPx(context, 16));
        qrDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), qrBitmap), ImageUtils.dpToPx(context, 16));
        quizDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), quizBitmap), ImageUtils.dpToPx(context, 16));
        lockDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), lockBitmap), ImageUtils.dpToPx(context, 16));
        okDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), okBitmap), ImageUtils.dpToPx(context, 16));

        // Built from featureId, the challenge id and level; bindTask asks it for each task's saved
        // answer.
        taskManager = new ChallengeTaskAnswerRepository(context, featureId, challenge.getId(), level);
        this.imageLoader = new AvatarLoader();
        UserApiClient apiClient = new UserApiClient(context, level);
        // The current user is fetched once; their photo and first name fill the avatar on the next
        // task's card.
        user = apiClient.getCurrentUser();
    }

    public ViewHolder createTaskHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new ViewHolder(inflater.inflate(R.layout.challenge_task_card, parent, false));
    }

    /**
     * Holders are recycled, so everything the three state branches may change is reset first.
     * Without this, a card reused from a completed or locked task would keep its check mark, dim
     * alpha or running pulse.
     */
    public void bindTask(final ViewHolder holder, final int position) {
        holder.applyTheme();
        holder.profileImage.clearAnimation();
        // An infinite animator from an earlier binding would keep scaling the avatar, so it is
        // cancelled and dropped.
        if (holder.pulse != null) {
            holder.pulse.cancel();
            holder.pulse = null;
        }
        holder.profileImage.setScaleX(1f);
        holder.profileImage.setScaleY(1f);

        // The first card has no connector above it.
        if (position == 0) {
            holder.topBar.setVisibility(View.GONE);
        } else {
            holder.topBar.setVisibility(View.VISIBLE);
        }

        holder.topBar.setAlpha(1f);
        holder.bottomBar.setAlpha(1f);

        final ChallengeTask task = tasks.get(position);
        holder.points.setVisibility(View.GONE);
        holder.statusImage.setVisibility(View.INVISIBLE);
        holder.profileImage.setVisibility(View.VISIBLE);
        holder.task = task;
        holder.taskImage.setAlpha(1f);
        holder.taskImage.setBorderColor(theme.primaryColor());
        holder.title.setText(task.getTitle());

        if (task.isPhotoType()) {
            holder.taskImage.setImageDrawable(qrDrawable);
        } else if (task.isSimpleType()) {
            holder.taskImage.setImageDrawable(cameraDrawable);
        } else if (task.isCheckinType()) {
            holder.taskImage.setImageDrawable(quizDrawable);
        } else if (task.isQuizType()) {
            holder.taskImage.setImageDrawable(locationDrawable);
        } else if (task.isSurveyType()) {
            holder.taskImage.setImageDrawable(puzzleDrawable);
        }
        // The answer is also stored on the holder so the click handler can test completion without
        // asking the repository again.
        TaskSubmission taskMceAnswer = taskManager.getTaskAnswer(task.getId());
        holder.progress = taskMceAnswer;
        holder.position = position;

        // Worked example: tasks 0 and 1 are complete and positions are bound in the order 0, 1, 2,
        // 3. Positions 0 and 1 leave lastCompletedPosition at 1. Position 2 equals 1 + 1 and
        // becomes the pulsing current task, and position 3 is locked.
        if (taskMceAnswer.isComplete()) {
            holder.taskImage.setBorderColor(theme.fallbackColor1());
            holder.taskImage.setAlpha(0.9f);
            holder.topBar.setAlpha(1f);
            holder.bottomBar.setAlpha(1f);
            holder.profileImage.setVisibility(View.INVISIBLE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageDrawable(okDrawable);
            // The score text is always set, but it is shown only for tasks that carry points.
            if (task.hasPoints()) {
                holder.points.setVisibility(View.VISIBLE);
            }
            // Produces, for example, "10" followed by the resolved points label, from the score
            // calculated for this answer.
            holder.points.setText(String.format("%s %s", String.valueOf(task.calculateScore(taskMceAnswer)), labels.getString("challenge_task.labels.points")));
            lastCompletedPosition = position;
        } else if (position == (lastCompletedPosition + 1)) {
            holder.topBar.setAlpha(1f);
            holder.bottomBar.setAlpha(0.3f);
            imageLoader.load(holder.profileImage, user.getPhotoUrl(), user.getFirstName());
            holder.taskImage.setBorderColor(theme.fallbackColor1());

            // Scales the avatar to 108% over 1200 ms and back again without end (REVERSE), which
            // gives a pulse. It is stored on the holder so the next binding can cancel it.
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(holder.profileImage,
                    PropertyValuesHolder.ofFloat("scaleX", 1.08f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.08f));
            scaleDown.setDuration(1200);

            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

            holder.pulse = scaleDown;
            scaleDown.start();
        } else {
            // Locked: the whole card is dimmed, a lock replaces the avatar and the title is
            // blanked so the task's name stays hidden.
            holder.topBar.setAlpha(0.3f);
            holder.bottomBar.setAlpha(0.3f);
            holder.taskImage.setAlpha(0.3f);

            holder.profileImage.setVisibility(View.INVISIBLE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageDrawable(lockDrawable);
            holder.title.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Its view fields are filled by ButterKnife.bind in the constructor. position, task and
     * progress are set by bindTask and read by the tap handler.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.task_image)
        public CircleImageView taskImage;

        @BindView(R.id.status_image)
        public CircleImageView statusImage;

        @BindView(R.id.profile_image)
        public AvatarView profileImage;

        @BindView(R.id.points)
        public TextView points;

        @BindView(R.id.task_title)
        public TextView title;

        @BindView(R.id.top_bar)
        public View topBar;

        @BindView(R.id.bottom_bar)
        public View bottomBar;

        public int position;

        public ChallengeTask task;

        public TaskSubmission progress;

        public ObjectAnimator pulse;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same rule as bindTask: only completed tasks or the current one
                    // open, and taps on locked cards do nothing.
                    if (progress.isComplete() || position == (lastCompletedPosition + 1)) {
                        Intent intent = new Intent(context, ChallengeTaskModalActivity.class);
                        // These extras match what ChallengeTaskModalActivity reads, with the task
                        // and challenge sent as JSON strings.
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("challenge_task", task.toString())
                                .putString("feature_id", featureId)
                                .putBoolean("hide_toolbar", true)
                                .putString("challenge", challenge.toString())
                                .apply();
                        context.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Runs at the start of every bind to restore the base colours; bindTask then overrides the
         * border colour for each state.
         */
        public void applyTheme() {
            taskImage.setFillColor(theme.primaryColor());
            taskImage.setBorderColor(theme.primaryColor());
            topBar.setBackgroundColor(theme.textOnPrimaryColor());
            bottomBar.setBackgroundColor(theme.textOnPrimaryColor());
            points.setTextColor(theme.fallbackColor1());
            title.setTextColor(theme.fallbackColor1());
        }
    }
}
