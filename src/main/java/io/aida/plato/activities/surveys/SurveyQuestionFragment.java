/*
 * Renders one survey question, chosen by the arguments, as either a free-text answer field or a
 * list of selectable options. onCreate rebuilds the survey from its JSON argument and finds the
 * question by id. setupViews, setupData and bindContent then fill the views, and bindContent picks
 * the branch from question.isMultipleChoice(). The public saveState, onPageLeft and onPageShown
 * are hooks for page changes. saveState sends the typed text out as a SurveyAnswerEvent on the
 * default EventBus rather than storing it here.
 */
package io.aida.plato.activities.surveys;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.model.Survey2;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.repository2.SurveyAnswerRepository;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

// One page of the survey pager: the question, its options or a text answer
public class SurveyQuestionFragment extends StarterFragment {

    private Survey2 survey;
    private SurveyQuestion question;
    private String featureId;
    private int position;
    private LinearLayout questionContainer;
    private AspectImageView contentImage;
    private TextView questionView;
    private TextView questionNumberView;
    private RecyclerView optionsView;
    private SurveyOptionsAdapter optionsAdapter;
    private EditText answerEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        featureId = args.getString("feature_id");
        survey = new Survey2(JsonParser.parse(args.getString("survey")));
        question = survey.getQuestions().findById(args.getString("question_id"));
        // position is the zero-based page index, and bindContent adds one for display.
        position = args.getInt("position");
    }

    @Override
    public void setupViews() {
        questionView = (TextView) getView().findViewById(R.id.question);
        questionNumberView = (TextView) getView().findViewById(R.id.question_number);
        contentImage = (AspectImageView) getView().findViewById(R.id.content_image);
        optionsView = (RecyclerView) getView().findViewById(R.id.options);
        questionContainer = (LinearLayout) getView().findViewById(R.id.question_container);
        answerEdit = (EditText) getView().findViewById(R.id.answer_edit);
        // The assessment layout's question-type and correct-answer sections are not used for
        // surveys, so both are hidden.
        getView().findViewById(R.id.question_type_container).setVisibility(View.GONE);
        getView().findViewById(R.id.correct_answer_container).setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        // A closed survey still shows its saved text, but the field can no longer be edited.
        // saveState also skips closed surveys.
        if (survey.isClosed()) {
            answerEdit.setEnabled(false);
        }
    }

    @Override
    protected void bindContent() {
        // Example: position 2 in a survey of 5 questions shows "3 / 5".
        questionNumberView.setText(String.valueOf(position + 1) + " / " + survey.getQuestionCount());
        questionView.setText(question.getQuestion());
        // A blank URL collapses the image view, so no empty space is left above the answer area.
        if (StringUtils.isNotBlank(question.getImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            Picasso.get().load(question.getImageUrl()).into(contentImage);
        } else {
            contentImage.setVisibility(View.GONE);
        }

        if (question.isMultipleChoice()) {
            answerEdit.setVisibility(View.VISIBLE);
            optionsView.setVisibility(View.GONE);
            // A stored answer is looked up only for a logged-in user. It is filled in only when
            // non-blank, so an empty stored answer leaves the field as it is.
            if (LoginGuard.isLoggedIn(getActivity(), level)) {
                SurveyResponse response = new SurveyAnswerRepository(getActivity(), featureId, level).getItem(survey.getIdentity());
                String answer = response.getAnswerFor(question.getId()).getAnswerText();
                if (StringUtils.isNotBlank(answer)) {
                    answerEdit.setText(answer);
                }
            }
        } else {
            answerEdit.setVisibility(View.GONE);
            // Rating questions use a grid: 3 columns with at most 3 options, otherwise 2, so 5
            // options give 2 columns over 3 rows. Other questions use a single vertical list.
            RecyclerView.LayoutManager layoutManager = question.isRatingQuestion()
                    ? new GridLayoutManager(getActivity(), question.getOptions().size() <= 3 ? 3 : 2)
                    : new LinearLayoutManager(getActivity());
            optionsAdapter = new SurveyOptionsAdapter(getActivity(), level, featureId, survey, question);
            optionsView.setVisibility(View.VISIBLE);
            optionsView.setLayoutManager(layoutManager);
            optionsView.setAdapter(newAdapter(optionsAdapter));
        }
        hideProgress();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applyCardAndTexts(questionContainer, Arrays.asList(questionView, questionNumberView), new ArrayList<TextView>());
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(answerEdit));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assessment_question;
    }

    // The typed answer of a text question goes to the survey like a chosen option does
    public void saveState() {
        // Sends only for a text-answer question on an open survey while the fragment is attached,
        // so answerEdit is read only while its view exists. Option questions send nothing from
        // here. An empty field is sent as an empty string.
        if (isAttached() && question.isMultipleChoice() && !survey.isClosed()) {
            EventBus.getDefault().post(new SurveyAnswerEvent(question.getId(), answerEdit.getText().toString()));
        }
    }

    public void onPageLeft() {
        if (isAttached()) {
            // Hides any soft keyboard still open for answerEdit, using this fragment's window
            // token.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    public void onPageShown() {
        // optionsAdapter exists only for option questions, so text questions skip this. The rebind
        // lets option rows redraw when the page comes back into view.
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }
}
