/*
 * Shows a survey's questions as a list, one card per question with its number, its text, a type
 * label and either a free-text box or a nested option list. Each bound holder remembers its
 * question. A text watcher on the answer box either posts a SurveyAnswerEvent for anonymous
 * surveys or, after a login check, rewrites the stored SurveyResponse through
 * SurveyAnswerRepository and posts a PostEvent. The holder's binding flag silences that watcher
 * while the adapter empties the box during binding. Stored text answers are put back into the box
 * only for logged-in users.
 */
package io.aida.plato.activities.surveys.questionslist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.surveys.SurveyAnswerEvent;
import io.aida.plato.activities.surveys.SurveyOptionsAdapter;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Survey2;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.repository2.SurveyAnswerRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionsAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final Survey2 survey;
    private final ThemeStyler styler;
    private final StringResolver translator;
    /**
     * Shared by every holder's watcher for saving edited answers; reads go through a fresh
     * repository in currentAnswers instead.
     */
    private final SurveyAnswerRepository answerStore;
    private Context context;
    private OrganisationLevel organisationLevel;
    private String featureId;

    /**
     * The styler, the string resolver and the answer repository are all built for the same
     * organisation level and feature id, so styling, labels and stored answers come from one
     * scope.
     */
    public SurveyQuestionsAdapter(Context context, Survey2 survey, OrganisationLevel organisationLevel, String featureId) {
        this.survey = survey;
        this.organisationLevel = organisationLevel;

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;

        styler = new ThemeStyler(context, organisationLevel);
        translator = new StringResolver(context, organisationLevel);
        answerStore = new SurveyAnswerRepository(context, featureId, organisationLevel);
    }

    /**
     * The item is inflated without attaching it to the parent, because the RecyclerView adds it
     * itself; view lookup and styling happen in the ViewHolder constructor.
     */
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ViewHolder(inflater.inflate(R.layout.survey_questions_item, parent, false));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Positions start at zero, so position 2 in a five-question survey reads "3 of 5".
        holder.questionNumber.setText(String.valueOf(i + 1) + " of " + survey.getQuestionCount());

        // Created on every bind and used only by the choice branch below, as the nested option
        // list's layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        SurveyQuestion question = survey.getQuestions().get(i);
        // Stored on the holder so the text watcher saves under the question now on screen, since
        // holders are reused for other positions.
        holder.question = question;
        holder.title.setText(question.getQuestion());

        // Text questions show the edit box and hide the option list; every other question hides
        // the box and gets a fresh SurveyOptionsAdapter for its options.
        if (question.isTextQuestion()) {
            holder.answerEdit.setVisibility(View.VISIBLE);
            holder.list.setVisibility(View.GONE);
            holder.questionType.setText(translator.getString("assessment.labels.text"));
        } else {
            // If neither check matches, the label is not set here, so it keeps the text it had
            // from an earlier bind.
            if (question.isSingleChoice()) {
                holder.questionType.setText(translator.getString("assessment.labels.single_select"));
            } else if (question.isMultipleChoice()) {
                holder.questionType.setText(translator.getString("assessment.labels.multi_select"));
            }

            holder.answerEdit.setVisibility(View.GONE);
            // Built anew on each bind from the whole survey plus this question, so a reused holder
            // never shows another question's options.
            holder.optionsAdapter = new SurveyOptionsAdapter(context, organisationLevel, featureId, survey, question);
            holder.list.setVisibility(View.VISIBLE);
            holder.list.setLayoutManager(layoutManager);
            holder.list.setHasFixedSize(true);
            holder.list.setAdapter(holder.optionsAdapter);
        }

        // With the flag set, the watcher returns at once, so emptying a reused holder's box saves
        // or posts nothing for the question.
        holder.binding = true;
        holder.answerEdit.setText("");
        holder.binding = false;
        // Stored answers are read only for logged-in users; anyone else sees an empty box.
        if (LoginGuard.isLoggedIn(context, organisationLevel)) {
            SurveyResponse response = currentAnswers();
            if (response != null) {
                String answer = response.getAnswerFor(question.getId()).getAnswerText();
                if (StringUtils.isNotEmpty(answer)) {
                    // This runs after binding is back to false, so the watcher also handles the
                    // restored text.
                    holder.answerEdit.setText(answer);
                }
            }
        }
    }

    /**
     * Builds a new repository on every call and reads the response stored under the survey's
     * identity; onBindViewHolder treats a null result as no stored answers.
     */
    private SurveyResponse currentAnswers() {
        return new SurveyAnswerRepository(context, featureId, organisationLevel).getItem(survey.getIdentity());
    }

    /**
     * One item per question, which matches the index onBindViewHolder uses with
     * getQuestions().get.
     */
    @Override public int getItemCount() {
        return survey.getQuestionCount();
    }

    /**
     * Not static, so the watcher can use the adapter's survey, context, styler and answer
     * repository.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.question) public TextView title;
        @BindView(R.id.question_type) public TextView questionType;
        @BindView(R.id.options) public RecyclerView list;
        @BindView(R.id.answer_edit) public EditText answerEdit;
        @BindView(R.id.question_container) public View questionContainer;
        @BindView(R.id.options_container) public View optionContainer;
        @BindView(R.id.help) public ImageView help;
        @BindView(R.id.question_type_container) public RelativeLayout questionTypeContainer;
        @BindView(R.id.question_number) public TextView questionNumber;
        public SurveyOptionsAdapter optionsAdapter;
        /**
         * Replaced on every bind and read by the text watcher when the box changes.
         */
        SurveyQuestion question;
        /**
         * True only while onBindViewHolder is emptying the answer box.
         */
        boolean binding;

        View itemView;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;

            // Added once, when the holder is created, and kept for the holder's whole life, so it
            // reads the current question field instead of holding on to one question.
            answerEdit.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override public void afterTextChanged(final Editable s) {
                    if (binding) {
                        return;
                    }
                    // Anonymous answers are collected by the fragment; otherwise they are stored right away.
                    if (survey.getAllowAnonymous()) {
                        // Posts only while the survey is open and only for text questions; the
                        // event carries the question id and the whole box text.
                        if (!survey.isClosed() && question.isTextQuestion()) {
                            EventBus.getDefault().post(new SurveyAnswerEvent(question.getId(), answerEdit.getText().toString()));
                        }
                    } else {
                        // The action first reads the latest stored response and does anything only
                        // when survey.isAvailableFor accepts that response.
                        LoginGuard.runOrPromptLogin(context, organisationLevel, new Action() {
                            @Override public void execute() {
                                SurveyResponse answer = currentAnswers();
                                if (survey.isAvailableFor(answer)) {
                                    JSONObject surveyAnswers = answer.getSurveyAnswers();
                                    // Only text answers change here; for other question types the
                                    // stored answers are saved again unchanged.
                                    if (question.isTextQuestion()) {
                                        try {
                                            // Non-empty text is stored under the question id as
                                            // {"answer_text": text, "options": []}; an empty box
                                            // removes the entry, so no empty answer is stored.
                                            if (StringUtils.isNotEmpty(answerEdit.getText().toString())) {
                                                JSONObject answerJson = new io.aida.plato.util.json.JsonBuilder()
                                                        .put("answer_text", answerEdit.getText().toString())
                                                        .put("options", new JSONArray())
                                                        .build();
                                                surveyAnswers.put(question.getId(), answerJson);
                                            } else {
                                                if (surveyAnswers.has(question.getId())) {
                                                    surveyAnswers.remove(question.getId());
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // The JSON error is rethrown unchecked, so it ends the
                                            // app instead of being swallowed.
                                            throw new RuntimeException(e);
                                        }
                                    }

                                    // Saved with is_complete false on every keystroke; only the
                                    // fragment's submit button writes true.
                                    JSONObject responseData = new io.aida.plato.util.json.JsonBuilder()
                                            .put("survey_id", survey.getIdentity())
                                            .put("survey_answers", surveyAnswers)
                                            .put("is_complete", false)
                                            .build();
                                    answerStore.save(new SurveyResponse(responseData));
                                    // Posted after every save, with the survey's string form and
                                    // the label "Survey".
                                    EventBus.getDefault().post(new PostEvent(survey.toString(), "Survey"));
                                }
                            }
                        });
                    }
                }
            });

            // Styling runs once per holder here, not on every bind.
            applyStyles();
        }

        /**
         * Loads the theme first, then styles the card and title, the options area's gradient, the
         * type strip's background and the answer box.
         */
        public void applyStyles() {
            styler.loadTheme();
            styler.applyCardAndTexts(questionContainer, Arrays.asList(new TextView[]{title}), new ArrayList<>());
            styler.applyGradient(optionContainer);
            questionTypeContainer.setBackgroundColor(styler.secondaryColor());
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{answerEdit}));
        }
    }
}
