/*
 * Shows one quiz, found by itemId, through four panels of which each show method makes exactly one
 * visible: start, play, saving and results. bindContent takes the quiz from the cached QuizList,
 * and reload fetches fresh JSON and rebinds only when the quiz changed. bindQuiz wires the
 * buttons. Start goes through a login guard to startQuiz, and previous and next move currentIndex
 * through the questions. On the last question, next either shows results or asks for confirmation
 * and submits. QuizOptionsAdapter stores each choice in QuizResultRepository. submitAnswers sends
 * that stored attempt, saves it marked complete, posts a "Quiz" PostEvent and shows the score.
 */
package io.aida.plato.activities.quiz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.model.Quiz;
import io.aida.plato.model.QuizAnswers;
import io.aida.plato.model.QuizList;
import io.aida.plato.model.QuizQuestion;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.QuizRepository;
import io.aida.plato.repository2.QuizResultRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizFragment extends ItemFragment {

    private Quiz quiz;
    private QuizOptionsAdapter optionsAdapter;
    private QuizRepository quizProvider;
    private Button prevButton;
    private Button nextButton;
    private Button viewQuizButton;
    private CoverImageView coverImage;
    private TextView titleText;
    private TextView questionText;
    private RecyclerView optionsList;
    private TextView descriptionText;
    private TextView resultTitle;
    private TextView scoreText;
    private AspectImageView questionImage;
    private Button startButton;
    private Button showResultButton;
    private View appBarLayout;

    private View startContainer;
    private View playContainer;
    private View resultsContainer;
    private View savingContainer;

    /**
     * Zero-based index into quiz.getQuestionList() of the question on screen; startQuiz resets it
     * to 0, and previous and next move it by one.
     */
    private int currentIndex = 0;
    /**
     * Reassigned on every getQuizAttempt call; submitAnswers uses it right after calling
     * getQuizAttempt, which sets it.
     */
    private QuizResultRepository resultRepository;
    private StringResolver labels;
    private DonutProgress scoreProgress;
    private String featureId;

    @Override
    protected int getLayoutId() {
        return R.layout.quiz;
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        quizProvider = new QuizRepository(getActivity(), this.featureId, this.level);
        labels = new StringResolver(getActivity(), this.level);

    }

    // Returns the stored attempt, or an empty one when nothing is stored yet
    private QuizAnswers getQuizAttempt() {
        // Rebuilding the repository here also sets the field that submitAnswers uses for
        // submitting and saving.
        resultRepository = new QuizResultRepository(getActivity(), this.featureId, this.level);
        QuizAnswers attemptItem = resultRepository.getItem(quiz.getIdentity());
        if (attemptItem == null) {
            // The fresh attempt carries quiz_id and an empty quiz_answers object and is not saved
            // here, so calling this leaves storage unchanged when nothing is stored.
            return new QuizAnswers(new JsonBuilder()
                    .put("quiz_id", quiz.getIdentity())
                    .put("quiz_answers", new JSONObject())
                    .build()
            );

        } else {
            return attemptItem;
        }
    }

    @Override
    public void setupViews() {
        titleText = (TextView) getView().findViewById(com.facebook.R.id.title);
        descriptionText = (TextView) getView().findViewById(R.id.description);
        resultTitle = (TextView) getView().findViewById(R.id.quiz_result_title);
        scoreText = (TextView) getView().findViewById(R.id.quiz_result_score);
        startButton = (Button) getView().findViewById(R.id.start_quiz);
        showResultButton = (Button) getView().findViewById(R.id.show_result);
        viewQuizButton = (Button) getView().findViewById(R.id.view_quiz);
        coverImage = (CoverImageView) getView().findViewById(R.id.cover);
        startContainer = getView().findViewById(R.id.quiz_start_container);
        playContainer = getView().findViewById(R.id.quiz_play_container);
        resultsContainer = getView().findViewById(R.id.quiz_results_container);
        savingContainer = getView().findViewById(R.id.quiz_saving_container);

        questionText = (TextView) getView().findViewById(R.id.question);
        questionImage = (AspectImageView) getView().findViewById(R.id.question_image);
        optionsList = (RecyclerView) getView().findViewById(R.id.options);
        prevButton = (Button) getView().findViewById(R.id.quiz_prev);
        nextButton = (Button) getView().findViewById(R.id.quiz_next);
        appBarLayout = getView().findViewById(R.id.appbarlayout);
        scoreProgress = (DonutProgress) getView().findViewById(R.id.arc_progress);
    }

    @Override
    public void refresh() {
        super.refresh();

        palette.applyGradient(getView());
        palette.applyGradientWithTexts(titleText, Arrays.asList(titleText), new ArrayList<TextView>());
        palette.applyCardAndTexts(startContainer, Arrays.asList(descriptionText, scoreText, resultTitle), new ArrayList<TextView>());

        palette.applyCardColor(savingContainer);
        palette.applyCardColor(resultsContainer);

        palette.applySecondaryButtons(
                Arrays.asList(
                        startButton,
                        showResultButton,
                        nextButton,
                        prevButton,
                        viewQuizButton
                )
        );

        scoreProgress.setFinishedStrokeColor(palette.secondaryColor());
        // The unfinished part of the score ring uses the secondary color at half alpha; both
        // strokes are 16 dp wide.
        scoreProgress.setUnfinishedStrokeColor(ImageUtils.withAlpha(palette.secondaryColor(), .5f));
        scoreProgress.setFinishedStrokeWidth(ImageUtils.dpToPx(getActivity(), 16));
        scoreProgress.setUnfinishedStrokeWidth(ImageUtils.dpToPx(getActivity(), 16));
        scoreProgress.setTextColor(palette.textOnCardColor());

        palette.applyCardAndTexts(appBarLayout, Arrays.asList(questionText), new ArrayList<TextView>());
        // Labels are looked up by key through the StringResolver built for this level.
        showResultButton.setText(labels.getString("quiz.labels.results"));
        resultTitle.setText(labels.getString("quiz.labels.results"));
        viewQuizButton.setText(labels.getString("quiz.labels.answers"));

    }

    private void bindQuiz() {

        // getCover must not return null; an empty string hides the cover view instead of loading
        // it.
        if (!quiz.getCover().isEmpty()) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setCover(quiz.getCover());
        } else {
            coverImage.setVisibility(View.GONE);
        }


        titleText.setText(quiz.getTitle());
        descriptionText.setText(quiz.getDescription());
        // Every bind lands on the start panel, so a reload that finds a changed quiz sends the
        // user back to the start.
        showStartContainer();
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        startQuiz();
                    }
                });
            }
        });


        // Once an attempt is complete or the quiz is closed, the start button is relabelled with
        // the answers label and the results button appears; otherwise the results button stays
        // hidden.
        if (hasSubmittedAttempt() || quiz.isClosed()) {
            startButton.setText(labels.getString("quiz.labels.answers"));
            showResultButton.setVisibility(View.VISIBLE);

        } else {
            showResultButton.setVisibility(View.GONE);
            startButton.setText(labels.getString("quiz.labels.start"));

        }

        showResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        showResults();
                    }
                });
            }
        });


        prevButton.setText(labels.getString("quiz.labels.previous"));
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first question, previous returns to the start panel instead of moving
                // below index 0.
                if (currentIndex == 0) {
                    showStartContainer();
                } else {
                    currentIndex--;
                    showQuestion();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int numQuestions = quiz.getQuestionList().size();
                // For example, with 3 questions isLastQuestion is true only at currentIndex 2;
                // indexes 0 and 1 advance and redraw.
                boolean isLastQuestion = numQuestions - 1 == currentIndex;

                if (!isLastQuestion) {
                    currentIndex++;
                    showQuestion();
                } else {
                    if (hasSubmittedAttempt() || quiz.isClosed()) {
                        showResults();
                    } else {
                        getQuizAttempt();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(labels.getString("quiz.message.finish"))
                                .setTitle(labels.getString("quiz.labels.submit_quiz"));

                        builder.setPositiveButton(labels.getString("quiz.labels.submit"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // submitAnswers switches to the saving panel, then
                                // showStartContainer switches to the start panel right away; the
                                // async result later shows results on success or the play panel on
                                // failure.
                                submitAnswers();
                                showStartContainer();
                            }
                        });

                        builder.setNegativeButton(labels.getString("quiz.labels.cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        });

                        builder.create().show();
                    }
                }
            }
        });


        viewQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts at the first question in the play panel.
                startQuiz();
            }
        });
    }

    /**
     * Sends the stored attempt. On success it rebuilds the attempt with the same answers plus
     * is_complete true and saves it locally; hasSubmittedAttempt reads that flag to switch labels
     * and buttons to review mode.
     */
    protected void submitAnswers() {
        showSavingContainer();
        final QuizAnswers answers = getQuizAttempt();
        resultRepository.submitQuizAnswers(answers, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                if (success) {
                    JSONObject json = new JsonBuilder()
                            .put("quiz_id", quiz.getIdentity())
                            .put("quiz_answers", answers.getAnswers())
                            .build();

                    try {
                        json.put("is_complete", true);

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    QuizAnswers updatedAttempt = new QuizAnswers(json);
                    resultRepository.save(updatedAttempt);
                    // The quiz's string form goes out as a "Quiz" PostEvent for other listeners;
                    // the panel changes only if the fragment is still attached.
                    EventBus.getDefault().post(new PostEvent(quiz.toString(), "Quiz"));
                    if (isAttached()) {
                        showResults();
                    }
                } else {
                    if (isAttached()) {
                        // On failure the play panel returns, so the user can reach the last
                        // question and submit again.
                        showPlayContainer();
                    }
                }
            }
        });

    }

    /**
     * Logged-out users always count as not submitted; otherwise completion comes from the stored
     * attempt's isComplete, which submitAnswers sets through is_complete.
     */
    private boolean hasSubmittedAttempt() {
        if (LoginGuard.isLoggedIn(getActivity(), level)) {
            QuizAnswers attemptItem = getQuizAttempt();
            if (attemptItem != null && attemptItem.isComplete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    private void showStartContainer() {
        startContainer.setVisibility(View.VISIBLE);
        playContainer.setVisibility(View.GONE);
        savingContainer.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.GONE);
    }

    private void showPlayContainer() {
        startContainer.setVisibility(View.GONE);
        playContainer.setVisibility(View.VISIBLE);
        savingContainer.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.GONE);
    }

    private void showSavingContainer() {
        startContainer.setVisibility(View.GONE);
        playContainer.setVisibility(View.GONE);
        savingContainer.setVisibility(View.VISIBLE);
        resultsContainer.setVisibility(View.GONE);

    }

    private void showResults() {
        startContainer.setVisibility(View.GONE);
        savingContainer.setVisibility(View.GONE);
        playContainer.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.VISIBLE);
        // The score is computed from the stored attempt, or from an empty one if nothing is
        // stored.
        QuizAnswers attempt = getQuizAttempt();
        int score = quiz.getScore(attempt);
        int maxScore = quiz.getMaxScore();
        scoreText.setText(labels.getString("quiz.labels.your_score") + ": " + score + " / " + maxScore);
        // For example, score 3 and maxScore 4 give 0.75, rounded to 75 for the ring. With maxScore
        // 0 and score 0 the float division yields NaN, which Math.round turns into 0.
        float progress = ((float) score / (float) maxScore);
        int finalProgress = Math.round(progress * 100);
        scoreProgress.setProgress(finalProgress);
    }

    private void startQuiz() {
        // showStartContainer first hides the saving and results panels, then the start panel is
        // swapped for the play panel.
        showStartContainer();
        startContainer.setVisibility(View.GONE);
        playContainer.setVisibility(View.VISIBLE);
        currentIndex = 0;
        showQuestion();
    }

    private void showQuestion() {
        int numQuestions = quiz.getQuestionList().size();
        // Same last-question test as the next button. The last question's button reads the results
        // label after submission or closing, and the finish label otherwise.
        boolean isLastQuestion = numQuestions - 1 == currentIndex;
        if (isLastQuestion) {
            if (hasSubmittedAttempt() || quiz.isClosed()) {
                nextButton.setText(labels.getString("quiz.labels.results"));
            } else {
                nextButton.setText(labels.getString("quiz.labels.finish"));
            }
        } else {
            nextButton.setText(labels.getString("quiz.labels.next"));
        }
        // The question list must hold an entry at currentIndex; an empty list makes this get
        // throw.
        QuizQuestion question = quiz.getQuestionList().get(currentIndex);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        //bind question image and text


        if (StringUtils.isNotEmpty(question.getImageUrl())) {
            // Picasso loads the image asynchronously into a PicassoImageTarget. Without an image,
            // the question text gets a 100 dp minimum height.
            questionImage.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(question.getImageUrl())
                    .into(new PicassoImageTarget(
                            getActivity(),
                            questionImage,
                            true
                        )
                    );
        } else {
            questionImage.setVisibility(View.GONE);
            questionText.setMinHeight(ImageUtils.dpToPx(getActivity(), 100));
        }


        questionText.setText(question.getQuestion());
        //bind question options
        optionsAdapter = new QuizOptionsAdapter(getActivity(), quiz, question, level, featureId);
        optionsList.setLayoutManager(linearLayoutManager);
        optionsList.setHasFixedSize(true);
        optionsList.setAdapter(newAdapter(optionsAdapter));
        questionText.requestFocus();

    }

    @Override
    protected void reload(final boolean showLoadingOverlay) {

        // With the overlay, the start and retry views are hidden behind a spinning loading overlay
        // until the fetch returns.
        if (showLoadingOverlay) {
            startContainer.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);

            progressWheel.spin();
        }

        // Fetches the raw JSON for itemId. On success while attached, the parsed quiz rebinds only
        // if it differs from the current one, and the overlay gives way to the start panel.
        quizProvider.fetchRaw(itemId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                if (success && isAttached()) {
                    Quiz result = new Quiz(JsonParser.parse(data));

                    if (!result.equals(quiz)) {
                        quiz = result;
                        bindQuiz();
                    }

                    if (showLoadingOverlay) {
                        loadingOverlay.setVisibility(View.GONE);
                        startContainer.setVisibility(View.VISIBLE);
                    }

                } else {
                    // On failure while attached, an error toast appears and, when the overlay was
                    // shown, the retry overlay replaces it.
                    if (isAttached()) {
                        Toasts.showToast(getActivity(), labels.getString("quiz.message.error"));
                        if (showLoadingOverlay) {
                            loadingOverlay.setVisibility(View.GONE);
                            retryOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void bindContent() {
        this.quizProvider.loadAsync(new ActivityBoundCallback<QuizList>(this) {
            @Override
            public void onResult(boolean success, QuizList result) {
                // A quiz missing from the cached list is fetched with the overlay, since nothing
                // can be shown yet. A cached quiz is bound at once and refreshed in the background
                // without the overlay; hideProgress runs in both cases.
                quiz = result.getByIdentity(itemId);
                if (quiz == null) {
                    reload(true);
                } else {
                    bindQuiz();
                    reload(false);
                }
                hideProgress();
            }
        });
    }
}
