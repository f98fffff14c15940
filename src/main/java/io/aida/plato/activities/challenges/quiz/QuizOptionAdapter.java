/*
 * Shows each option of one quiz question as a tappable row and keeps the user's saved answer for
 * that question in step with taps. Binding reads the stored task submission to choose a checked or
 * unchecked icon for each row. A tap, once the login guard allows it, rebuilds the question's
 * answer, saves a new submission through the repository, posts a PostEvent on the default EventBus
 * and rebinds every row. Nothing is cached between binds or taps, so the stored submission is the
 * only shared state.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.SurveyOption;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizOptionAdapter extends RecyclerView.Adapter {

    /**
     * Used only by the click handler to save; reads go through loadAssessment, which builds its
     * own repository for the same feature, challenge and level.
     */
    private final ChallengeTaskAnswerRepository repository;
    private Challenge challenge;
    private final LayoutInflater inflater;
    private Context context;
    private SurveyQuestion question;
    private ChallengeTask challengeTask;
    private OrganisationLevel level;
    private String featureId;
    /**
     * The four icons are tinted once with the theme's text-on-card color and shared by every row,
     * so binding only swaps bitmaps.
     */
    private final Bitmap pollCheckedBitmap;
    private final Bitmap pollUncheckedBitmap;
    private final Bitmap radioCheckedBitmap;
    private final Bitmap radioUncheckedBitmap;
    private final ThemeStyler theme;

    public QuizOptionAdapter(Context context, OrganisationLevel level, String featureId, Challenge challenge, ChallengeTask challengeTask, SurveyQuestion question) {
        this.featureId = featureId;
        this.challenge = challenge;
        this.challengeTask = challengeTask;
        this.challenge = challenge;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.question = question;
        this.theme = new ThemeStyler(context, level);
        this.repository = new ChallengeTaskAnswerRepository(context, featureId, challenge.getId(), level);
        pollCheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, theme.textOnCardColor());
        pollUncheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, theme.textOnCardColor());
        radioCheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.checked_radio, theme.textOnCardColor());
        radioUncheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.unchecked_radio, theme.textOnCardColor());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((OptionViewHolder) holder, position);
    }

    public OptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.challenge_task_quiz_option_card, parent, false);
        return new OptionViewHolder(itemView);
    }

    public void bindOption(OptionViewHolder holder, int position) {
        // Positions map one to one onto question.getOptions(), the same list getItemCount sizes
        // from.
        SurveyOption option = question.getOptions().get(position);

        // The first row hides its divider so there is no separator above the top option; other
        // rows must set it visible again because holders are recycled.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.title.setText(option.getOption());
        // Stored on the holder so the click listener acts on whichever option the recycled row
        // currently shows.
        holder.option = option;

        // Single-choice questions use the poll icons and text questions the radio icons; for any
        // other kind of question the status image is left as it was.
        if (question.isSingleChoice()) {
            holder.status.setImageBitmap(pollUncheckedBitmap);
            if (isSelected(option)) {
                holder.status.setImageBitmap(pollCheckedBitmap);
            } else {
                holder.status.setImageBitmap(pollUncheckedBitmap);
            }
        } else if (question.isTextQuestion()) {
            holder.status.setImageBitmap(radioUncheckedBitmap);
            if (isSelected(option)) {
                holder.status.setImageBitmap(radioCheckedBitmap);
            } else {
                holder.status.setImageBitmap(radioUncheckedBitmap);
            }
        }
    }

    /**
     * True only when the user is logged in, a saved submission exists for this task, and its
     * answer for this question lists the option's id; a logged-out user sees every row unchecked.
     */
    private boolean isSelected(SurveyOption option) {
        boolean isLoggedIn = LoginGuard.isLoggedIn(context, level);
        if (isLoggedIn) {
            TaskSubmission assessment = loadAssessment();
            if (assessment != null) {
                List<String> options = assessment.getAnswerFor(question.getId()).getOptions();
                for (String str : options) {
                    if (option.getId().equals(str)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads the current submission on each call, so after a save and notifyDataSetChanged every
     * rebound row sees the new answer; isSelected treats a null result as no selection.
     */
    private TaskSubmission loadAssessment() {
        String challengeId = this.challenge.getId();
        String challengeTaskId = this.challengeTask.getId();
        ChallengeTaskAnswerRepository repository = new ChallengeTaskAnswerRepository(context, featureId, challengeId, level);
        TaskSubmission assessment = repository.getTaskAnswer(challengeTaskId);

        return assessment;
    }


    @Override
    public int getItemCount() {
        return question.getOptions().size();
    }


    public class OptionViewHolder extends BaseViewHolder {

        public final TextView title;
        public final ImageView status;
        private final View divider;
        private final RelativeLayout card;
        public SurveyOption option;

        public OptionViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(com.facebook.R.id.title);
            this.status = (ImageView) itemView.findViewById(R.id.status);
            this.divider = itemView.findViewById(R.id.divider);
            this.card = (RelativeLayout) itemView.findViewById(R.id.card);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The action runs only for a logged-in user; otherwise the guard prompts for
                    // login.
                    LoginGuard.runOrPromptLogin(context, level, new Action() {
                        @Override
                        public void execute() {
                            TaskSubmission task = loadAssessment();
                            // A submission marked complete is locked: a tap then changes and saves
                            // nothing.
                            boolean isLocked = task.isComplete();
                            if (!isLocked) {
                                // The loaded answers object is edited in place and then wrapped
                                // into the new submission below.
                                JSONObject assessmentAnswers = task.getAssessmentAnswers();

                                if (question.isTextQuestion()) {
                                    // only the tapped option is kept
                                    try {
                                        // The question's answer becomes exactly the tapped option
                                        // with empty answer text, e.g. options [a] and a tap on c
                                        // yields [c].
                                        JSONArray jsonOptions = new JsonArrayBuilder().add(option.getId()).build();
                                        JSONObject jsonAnser = new JsonBuilder().put("answer_text", "").put("options", jsonOptions).build();
                                        assessmentAnswers.put(question.getId(), jsonAnser);
                                    } catch (JSONException err) {
                                        // A JSON failure here is rethrown unchecked, so the tap
                                        // stops before anything is saved.
                                        throw new RuntimeException(err);
                                    }

                                } else if (question.isSingleChoice()) {
                                    // the tapped option is toggled within the current selection
                                    List<String> selectedOptions = task.getAnswerFor(question.getId()).getOptions();
                                    // Copies the current selection minus the tapped id, then
                                    // appends the id only if it was absent. With [a, b], tapping b
                                    // gives [a] and tapping c gives [a, b, c].
                                    boolean alreadyChecked = false;
                                    JsonArrayBuilder optionsBuilder = new JsonArrayBuilder();
                                    for (String currentOption : selectedOptions) {
                                        if (currentOption.equals(option.getId())) {
                                            alreadyChecked = true;
                                            continue;
                                        }
                                        optionsBuilder.add(currentOption);
                                    }

                                    if (!alreadyChecked) {
                                        optionsBuilder.add(option.getId());
                                    }

                                    JSONArray options = optionsBuilder.build();

                                    // Unchecking the last option removes the question's key rather
                                    // than storing an empty options list, e.g. [a] and a tap on a.
                                    if (options.length() == 0) {
                                        assessmentAnswers.remove(question.getId());
                                    } else {

                                        JSONObject jsonAnswer = new JsonBuilder().put("answer_text", "").put("options", options).build();
                                        try {
                                            assessmentAnswers.put(question.getId(), jsonAnswer);
                                        } catch (JSONException err) {
                                            // Here a JSON failure is only logged, and the save
                                            // below still goes ahead with the answers as they
                                            // stood.
                                            err.printStackTrace();
                                        }

                                    }

                                }

                                // The new submission carries only the task id and the edited
                                // answers.
                                JSONObject jsonTaskSubmission = new JsonBuilder()
                                        .put("challenge_task_id", challengeTask.getId())
                                        .put("assessment_answers", assessmentAnswers)
                                        .build();

                                repository.save(new TaskSubmission(jsonTaskSubmission));
                                // Subscribers on the default bus are told the task changed; the
                                // event carries the task's JSON text and the "ChallengeTask" tag.
                                EventBus.getDefault().post(new PostEvent(challengeTask.toString(), "ChallengeTask"));
                                // All rows are rebound, not just the tapped one, because a tap can
                                // uncheck another row, as when the single kept option is replaced.
                                QuizOptionAdapter.this.notifyDataSetChanged();

                            }
                        }
                    });
                }
            });

            styleCard();

        }

        public void styleCard() {
            this.status.setAlpha(1f);
            // Applies the theme to the card and title; the empty list passes no further text
            // views.
            theme.applyCardAndTexts(this.card, Arrays.asList(new TextView[]{this.title}), new ArrayList<>());
            // The divider uses the card's text color at 10% opacity, so it stays faint on any
            // theme.
            this.divider.setBackgroundColor(theme.textOnCardColor());
            this.divider.setAlpha(0.1f);
        }


    }


}
