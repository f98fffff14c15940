/*
 * Shows the options of one survey question as cards and turns taps into recorded answers. Binding
 * picks a checkbox-style icon for single-choice questions, a radio icon for text questions, or an
 * image tile for rating questions, and asks isSelected whether each option is already chosen. Taps
 * take one of two paths. Anonymous surveys keep their selections in an in-memory map and post a
 * SurveyAnswerEvent. Other surveys go through LoginGuard and rewrite the saved response in the
 * answer repository. Both paths end with notifyDataSetChanged, so every row's icon is recomputed
 * from the new state.
 */
package io.aida.plato.activities.surveys;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Survey2;
import io.aida.plato.model.SurveyOption;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.SurveyAnswerRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyOptionsAdapter extends RecyclerView.Adapter {

    private final ThemeStyler viewStyler;
    private final SurveyAnswerRepository answerStore;
    private Context context;
    private SurveyQuestion question;
    private OrganisationLevel level;
    private String featureId;
    private Survey2 survey;
    private final LayoutInflater inflater;
    /**
     * All four icons are tinted once here with the card text color and reused on every bind
     * instead of being tinted per row.
     */
    private final Bitmap checkedBitmap;
    private final Bitmap uncheckedBitmap;
    private final Bitmap checkedRadioBitmap;
    private final Bitmap uncheckedRadioBitmap;
    /**
     * Used only by anonymous surveys; maps a question id to the option ids tapped so far and lives
     * as long as this adapter instance.
     */
    private HashMap<String, ArrayList<String>> selectedAnswers = new HashMap<>();

    public SurveyOptionsAdapter(Context context, OrganisationLevel level, String featureId, Survey2 survey, SurveyQuestion question) {
        this.featureId = featureId;
        this.survey = survey;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.question = question;
        this.viewStyler = new ThemeStyler(context, level);
        answerStore = new SurveyAnswerRepository(context, featureId, level);
        checkedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, viewStyler.textOnCardColor());
        uncheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, viewStyler.textOnCardColor());
        checkedRadioBitmap = ImageUtils.tintedBitmap(context, R.drawable.checked_radio, viewStyler.textOnCardColor());
        uncheckedRadioBitmap = ImageUtils.tintedBitmap(context, R.drawable.unchecked_radio, viewStyler.textOnCardColor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((OptionViewHolder) holder, position);
    }

    public OptionViewHolder createOptionHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(inflater.inflate(R.layout.survey_option_card, parent, false));
    }

    public void bindOption(final OptionViewHolder holder, int position) {


        // Holders are recycled, so every bind first restores the text-card layout. A row last used
        // for a rating image would otherwise stay hidden.
        holder.card.setVisibility(View.VISIBLE);
        holder.imageOption.setVisibility(View.GONE);

        final SurveyOption option = question.getOptions().get(position);
        // The first option has no divider above it, and every later row shows one.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.title.setText(option.getOption());
        holder.option = option;

        // Single-choice questions use the poll checkbox icons and text questions use the radio
        // icons. In both branches the if/else below sets the final icon from isSelected.
        if (question.isSingleChoice()) {
            holder.statusIcon.setImageBitmap(uncheckedBitmap);
            if (isSelected(option)) {
                holder.statusIcon.setImageBitmap(checkedBitmap);
            } else {
                holder.statusIcon.setImageBitmap(uncheckedBitmap);
            }
        } else if (question.isTextQuestion()) {
            holder.statusIcon.setImageBitmap(uncheckedRadioBitmap);
            if (isSelected(option)) {
                holder.statusIcon.setImageBitmap(checkedRadioBitmap);
            } else {
                holder.statusIcon.setImageBitmap(uncheckedRadioBitmap);
            }
        } else if (question.isRatingQuestion()) {
            // Rating options hide the card and divider and show only the option image. The tile is
            // tinted with the primary color when chosen and with the card color otherwise.
            holder.divider.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            holder.imageOption.setVisibility(View.VISIBLE);
            Picasso.get().load(option.getImageUrl()).into(holder.image);
            if (isSelected(option)) {
                viewStyler.applyPrimaryColor(holder.imageOption);
            } else {
                viewStyler.applyCardColor((View) holder.imageOption);
            }
        }

    }

    /**
     * Returns true only when the user may answer (logged in, or the survey allows anonymous
     * answers), a response exists, and the option id appears among the selected ids for this
     * question. Each call goes through loadAnswers, so binding a question with four options loads
     * answers four times.
     */
    private boolean isSelected(SurveyOption option) {
        if (LoginGuard.isLoggedIn(context, level) || survey.getAllowAnonymous()) {
            SurveyResponse response = loadAnswers();
            // A null response counts as nothing selected.
            if (response != null) {
                List<String> selectedOptions = getSelectedOptions(response);
                for (String selectedOption : selectedOptions) {
                    if (option.getId().equals(selectedOption)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return question.getOptions().size();
    }

    /**
     * Anonymous surveys read the in-memory map and get an empty list when the question has no
     * entry yet. Other surveys take the option ids from the saved response's answer for this
     * question.
     */
    private List<String> getSelectedOptions(SurveyResponse response) {
        if (survey.getAllowAnonymous()) {
            ArrayList<String> selected = selectedAnswers.get(question.getId());
            return selected == null ? new ArrayList<String>() : selected;
        } else {
            return response.getAnswerFor(question.getId()).getOptions();
        }
    }

    /**
     * For anonymous surveys this always returns a new response built from the survey id. It only
     * gives isSelected a non-null value, because the real selections live in selectedAnswers.
     * Other surveys read the stored response for the survey id through a freshly built repository.
     */
    private SurveyResponse loadAnswers() {
        if (survey.getAllowAnonymous()) {
            return SurveyResponse.newForSurvey(survey.getIdentity());
        } else {
            return new SurveyAnswerRepository(context, featureId, level).getItem(survey.getIdentity());
        }

    }

    /**
     * Holds the views of one option row. The option field is reassigned on every bind, so the
     * click listener, attached once in the constructor, always acts on the option currently shown.
     */
    public class OptionViewHolder extends BaseViewHolder {

        public final TextView title;
        public final ImageView statusIcon;
        private final View divider;
        public SurveyOption option;
        private final RelativeLayout card;
        private final View imageOption;
        private final ImageView image;

        public OptionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            statusIcon = (ImageView) view.findViewById(R.id.status);
            divider = view.findViewById(R.id.divider);
            card = (RelativeLayout) view.findViewById(R.id.card);
            imageOption = view.findViewById(R.id.image_option);
            image = (ImageView) view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anonymous path: taps do nothing once the survey is closed.
                    // SurveyFragment.onEvent receives the posted event while it is registered, and
                    // the local map updates this adapter's icons.
                    if (survey.getAllowAnonymous()) {
                        if (!survey.isClosed()) {
                            de.greenrobot.event.EventBus.getDefault().post(new SurveyAnswerEvent(question.getId(), option.getId()));
                            // Single choice toggles the tapped id in the question's list and
                            // creates the list on the first tap. For example, taps on a, then b,
                            // then a leave [b].
                            if (question.isSingleChoice()) {
                                ArrayList<String> options = selectedAnswers.get(question.getId());
                                if (options == null) {
                                    options = new ArrayList<>();
                                    selectedAnswers.put(question.getId(), options);
                                }
                                if (options.contains(option.getId())) {
                                    options.remove(option.getId());
                                } else {
                                    options.add(option.getId());
                                }
                            } else {
                                // Any other question type replaces the list with just the tapped
                                // id.
                                selectedAnswers.put(question.getId(), new ArrayList<String>() {
                                    {
                                        add(option.getId());
                                    }
                                });
                            }
                            SurveyOptionsAdapter.this.notifyDataSetChanged();
                        }
                    } else {
                        // Non-anonymous path: the save logic lives in the Action handed to
                        // LoginGuard.runOrPromptLogin.
                        LoginGuard.runOrPromptLogin(context, level, new Action() {
                            @Override
                            public void execute() {
                                SurveyResponse response = loadAnswers();
                                // Nothing is saved or redrawn when the survey reports itself
                                // blocked for the current response.
                                if (!survey.isBlockedFor(response)) {
                                    JSONObject answers = response.getSurveyAnswers();
                                    // Text and rating questions store exactly one option id, which
                                    // replaces any earlier answer to the question.
                                    if (question.isTextQuestion() || question.isRatingQuestion()) {
                                        JSONObject answerObject = null;
                                        try {
                                            answerObject = new JsonBuilder().put("answer_text", "").put("options", new JsonArrayBuilder().add(option.getId()).build()).build();
                                            answers.put(question.getId(), answerObject);
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    } else if (question.isSingleChoice()) {
                                        // Single choice rebuilds the option array, dropping the
                                        // tapped id if it was saved and appending it if not. For
                                        // example, with saved [a, b], tapping b gives [a] and
                                        // tapping c gives [a, b, c].
                                        List<String> selected = getSelectedOptions(response);
                                        boolean found = false;
                                        JsonArrayBuilder optionBuilder = new JsonArrayBuilder();
                                        for (String selectedOption : selected) {
                                            if (selectedOption.equals(option.getId())) {
                                                found = true;
                                            } else {
                                                optionBuilder.add(selectedOption);
                                            }
                                        }

                                        if (!found) {
                                            optionBuilder.add(option.getId());
                                        }

                                        JSONArray options = optionBuilder.build();

                                        // When the last option is removed, the question's entry is
                                        // deleted instead of being stored with an empty options
                                        // list.
                                        if (options.length() == 0) {
                                            answers.remove(question.getId());
                                        } else {
                                            JSONObject json = new JsonBuilder().put("answer_text", "").put("options", options).build();
                                            try {
                                                answers.put(question.getId(), json);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // The whole response is saved with is_complete false.
                                    // SurveyFragment.submitSurvey later writes the same structure
                                    // with is_complete true.
                                    JSONObject itemResponse = new JsonBuilder().put("survey_id", survey.getIdentity()).put("survey_answers", answers).put("is_complete", false).build();
                                    answerStore.save(new SurveyResponse(itemResponse));
                                    // After each save it posts a PostEvent with the survey's
                                    // string form and the Survey label, then redraws the rows from
                                    // the updated store.
                                    de.greenrobot.event.EventBus.getDefault().post(new PostEvent(survey.toString(), "Survey"));
                                    SurveyOptionsAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });

                    }
                }
            });
            styleViews();
        }


        /**
         * Styles both the card and the image tile, because each bind chooses between them per
         * question type. The divider uses the card text color at 10% opacity.
         */
        public void styleViews() {
            statusIcon.setAlpha(1.0f);
            viewStyler.applyCardAndTexts(card, Arrays.asList(title), new ArrayList<TextView>());
            viewStyler.applyCardAndTexts(imageOption, new ArrayList<TextView>(), new ArrayList<TextView>());
            divider.setBackgroundColor(viewStyler.textOnCardColor());
            divider.setAlpha(0.1f);
        }


    }

}
