/*
 * Lists the options of one quiz question and records the user's choice for it. Binding resets each
 * row to unchecked with an empty progress bar. Then, for logged-in users only, options with
 * positive points are highlighted once the quiz is closed, and options found in the saved attempt
 * are checked. Tapping a row on an open quiz goes through a login prompt. It then loads or creates
 * the attempt, makes the tapped option this question's only answer, saves it to
 * QuizResultRepository and redraws every row.
 */
package io.aida.plato.activities.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Quiz;
import io.aida.plato.model.QuizAnswers;
import io.aida.plato.model.QuizOption;
import io.aida.plato.model.QuizQuestion;
import io.aida.plato.repository2.QuizResultRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizOptionsAdapter extends RecyclerView.Adapter {

    private Quiz quiz;
    private QuizQuestion question;
    private OrganisationLevel session;
    private final LayoutInflater inflater;
    /**
     * The plain pair is tinted with the card text color for normal rows; the alt pair uses the
     * color for text on the secondary color, for rows styled as correct.
     */
    private final Bitmap checkedBitmap;
    private final Bitmap uncheckedBitmap;
    private final Bitmap checkedAltBitmap;
    private final Bitmap uncheckedAltBitmap;


    private final ThemeStyler themer;
    private final QuizResultRepository quizStore;
    private final StringResolver labels;
    /**
     * Shared by binding and clicks, and reloaded from quizStore before each use.
     */
    private QuizAnswers attempt;
    private Context context;

    public QuizOptionsAdapter(Context context, Quiz quiz, QuizQuestion question, OrganisationLevel session, String featureId) {
        this.quiz = quiz;
        this.question = question;
        this.session = session;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.themer = new ThemeStyler(context, session);
        this.quizStore = new QuizResultRepository(context, featureId, session);
        this.checkedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, themer.textOnCardColor());
        this.uncheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, themer.textOnCardColor());

        this.checkedAltBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, themer.textOnSecondaryColor());
        this.uncheckedAltBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, themer.textOnSecondaryColor());
        this.labels = new StringResolver(context, session);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionHolder(parent, viewType);
    }

    public OptionViewHolder createOptionHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.quiz_option_card, parent, false);
        OptionViewHolder vh = new OptionViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((OptionViewHolder) holder, position);
    }

    public void bindOption(final OptionViewHolder holder, int position) {
        // Position indexes question.getOptions(), the same list getItemCount reports the size of.
        final QuizOption option = this.question.getOptions().get(position);
        String optionText = option.getOption();
        holder.titleText.setText(optionText);
        holder.option = option;

        holder.percentageText.setVisibility(View.GONE);
        // The layer at index 2 of the progress_bar_selected layer list is tinted with the primary
        // color; the bar starts at 0 and the percentage text stays hidden.
        LayerDrawable drawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.progress_bar_selected);
        Drawable progress = drawable.getDrawable(2);
        progress.setColorFilter(themer.primaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.percentageBar.setProgressDrawable(drawable);
        holder.percentageBar.setProgress(0);
        // Resets icon and theme that a recycled row may still carry before the login-only marking
        // below.
        holder.statusIcon.setImageBitmap(uncheckedBitmap);
        holder.applyTheme();


        // Every row but the last gets its divider colored with the card text color; with 4
        // options, rows 0 to 2 do and row 3 does not.
        int posToShowDivider = getItemCount() - 1;
        if (position != posToShowDivider) {
            holder.divider.setBackgroundColor(themer.textOnCardColor());
        }

        LoginGuard.runIfLoggedIn(context, session, new Action() {
            @Override
            public void execute() {
                //once the quiz is closed, highlight the correct option
                if (option.getPoints() > 0 && quiz.isClosed()) {
                    themer.applySecondaryWithTexts(holder.card, Arrays.asList(holder.titleText, holder.percentageText), new ArrayList<TextView>());
                    holder.statusIcon.setImageBitmap(uncheckedAltBitmap);
                }

                // The saved attempt is read again for every bound row, so a save from a click
                // shows up on the next bind.
                attempt = (QuizAnswers) quizStore.getItem(quiz.getIdentity());
                if (attempt != null) {
                    //mark the option if the saved attempt selected it
                    JSONArray optionsSelected = attempt.getAnswersFor(question.getId());
                    if (optionsSelected != null) {
                        for (int x = 0; x < optionsSelected.length(); x++) {
                            String result = JsonParser.getString(optionsSelected, x);
                            // Each stored id for this question is compared with this option's id.
                            // A matching positive-points option on a closed quiz takes the alt
                            // checked icon to suit its secondary background.
                            if (option.getId().equals(result)) {
                                if (option.getPoints() > 0 && quiz.isClosed()) {
                                    holder.statusIcon.setImageBitmap(checkedAltBitmap);
                                } else {
                                    holder.statusIcon.setImageBitmap(checkedBitmap);
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.question.getOptions().size();
    }


    public class OptionViewHolder extends BaseViewHolder {
        public final TextView titleText;
        public final TextView percentageText;
        private final View card;
        private final ProgressBar percentageBar;
        public final ImageView statusIcon;
        private final View divider;
        public QuizOption option;

        public OptionViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(com.facebook.R.id.title);
            percentageText = (TextView) itemView.findViewById(R.id.percentage_text);
            statusIcon = (ImageView) itemView.findViewById(R.id.status);
            card = itemView.findViewById(R.id.card);
            divider = itemView.findViewById(R.id.divider);
            percentageBar = (ProgressBar) itemView.findViewById(R.id.percentage_bar);

            // The listener is set once per holder. The option it writes comes from the holder's
            // option field, which bindOption sets on every bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginGuard.runOrPromptLogin(context, session, new Action() {
                        @Override
                        public void execute() {
                            // Taps on a closed quiz change nothing.
                            if (!quiz.isClosed()) {

                                attempt = (QuizAnswers) quizStore.getItem(quiz.getIdentity());

                                if (attempt == null) {
                                    //no saved attempt yet, so start an empty one
                                    JSONObject result = new JsonBuilder()
                                            .put("quiz_id", quiz.getIdentity())
                                            .put("quiz_answers", new JSONObject())
                                            .build();
                                    attempt = new QuizAnswers(result);
                                }

                                JSONObject allAnswers = attempt.getAnswers();
                                try {
                                    // put replaces any earlier answer for the question, so only
                                    // one option per question is kept; tapping A and then B leaves
                                    // just B's id.
                                    allAnswers.put(question.getId(), new JsonArrayBuilder().add(option.getId()).build());
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }

                                JSONObject result = new JsonBuilder()
                                        .put("quiz_id", quiz.getIdentity())
                                        .put("quiz_answers", allAnswers)
                                        .build();
                                // Saving and then notifyDataSetChanged re-runs bindOption for
                                // every row, moving the check mark to the tapped option.
                                quizStore.save(new QuizAnswers(result));
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

            // Applied once here; bindOption applies it again so secondary styling from an earlier
            // binding is undone.
            applyTheme();
        }


        public void applyTheme() {
            themer.applyCardAndTexts(card, Arrays.asList(titleText, percentageText), new ArrayList<TextView>());
        }

    }
}
