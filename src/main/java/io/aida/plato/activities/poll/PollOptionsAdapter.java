/*
 * Lists a poll's options as cards and lets a logged-in user vote while the poll is open. While
 * open, each card shows a checked or unchecked icon based on the user's stored vote. Once closed,
 * the cards show percentages, mark the leading option and the user's choice, and hide the rest. A
 * click goes through LoginGuard, sends the vote with PollAnswersService and, on success, replaces
 * the poll's options with the list the server returns, records the vote and rebinds every row.
 * selectedAnswer is the state shared between voting and binding, and the owning PollFragment is
 * asked whether it is still attached before a result touches the views.
 */
package io.aida.plato.activities.poll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.app.R;
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollOption;
import io.aida.plato.model.PollOptionList;
import io.aida.plato.model.PollVote;
import io.aida.plato.repository2.PollAnswersService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PollOptionsAdapter extends RecyclerView.Adapter<PollOptionsAdapter.OptionViewHolder> {

    private Poll poll;

    private OrganisationLevel level;

    private final LayoutInflater inflater;
    private Context context;
    private PollVote selectedAnswer;
    private final ThemeStyler themeColors;
    private final PollAnswersService pollApi;
    private final PollFragment fragment;
    private final Bitmap checkedIcon;
    private final Bitmap uncheckedIcon;
    private final StringResolver strings;
    private final int[] barColors;


    /**
     * selectedAnswer is read from the answer service's stored item for this poll's identity, and
     * only when the user is logged in; otherwise it stays null and no option counts as chosen.
     */
    public PollOptionsAdapter(Context context, Poll poll, OrganisationLevel level, String featureId, PollFragment fragment) {

        this.poll = poll;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        themeColors = new ThemeStyler(context, level);
        pollApi = new PollAnswersService(context, featureId, level);
        this.fragment = fragment;
        LoginGuard.runIfLoggedIn(context, level, new Action() {
            @Override
            public void execute() {
                selectedAnswer = (PollVote) pollApi.getItem(poll.getIdentity());
            }
        });

        this.checkedIcon = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, themeColors.textOnCardColor());
        this.uncheckedIcon = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, themeColors.textOnCardColor());

        this.strings = new StringResolver(context, level);
        // Must run after poll is assigned, because getItemCount reads its option count. This gives
        // one shade of the card color per option, and bindOption indexes the array by position.
        this.barColors = themeColors.generateShades(themeColors.cardColor(), getItemCount());
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        OptionViewHolder viewHolder = (OptionViewHolder) createOption(parent, viewType);
        return viewHolder;
    }

    public OptionViewHolder createOption(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.poll_option_card, parent, false);
        OptionViewHolder optionViewHolder = new OptionViewHolder(itemView);
        return optionViewHolder;
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {

        bindOption(holder, position);
    }

    /**
     * Each branch sets the visibility of every icon explicitly, because a recycled holder may
     * still carry the state of another option.
     */
    public void bindOption(final OptionViewHolder holder, int position) {

        final PollOption option = poll.getOptions().get(position);
        String optionString = option.getOption();
        holder.titleText.setText(optionString);

        holder.option = option;
        holder.percentageText.setVisibility(View.GONE);
        // The first card has no divider above it.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A closed poll shows results instead of the voting icon.
        if (poll.isClosed()) {
            holder.statusIcon.setVisibility(View.GONE);
            holder.percentageText.setVisibility(View.VISIBLE);
            if (poll.isLeading(option)) {
                holder.topChoiceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.topChoiceIcon.setVisibility(View.GONE);
            }
            // The percentage is looked up by option id; formatPercent keeps one decimal, so 33.333
            // is shown as 33.3%.
            Double percentage = poll.getVotePercentage(option.getId());

            holder.percentageText.setText(formatPercent(percentage) + "%");

            // The user's-choice marker stays hidden when logged out or before any vote is stored.
            if (isUserChoice(option)) {
                holder.yourChoiceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.yourChoiceIcon.setVisibility(View.GONE);
            }
            // A closed poll shows only the cards of the leading option and the user's own choice.
            if (poll.isLeading(option) || isUserChoice(option)) {
                // leading and chosen options keep their card
                holder.choiceCard.setVisibility(View.VISIBLE);
            } else {
                // hide card
                holder.choiceCard.setVisibility(View.GONE);
            }
        } else {

            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.yourChoiceIcon.setVisibility(View.GONE);
            holder.topChoiceIcon.setVisibility(View.GONE);
            holder.percentageText.setVisibility(View.GONE);

            holder.statusIcon.setImageBitmap(uncheckedIcon);
            if (isUserChoice(option)) {
                holder.statusIcon.setImageBitmap(checkedIcon);
            } else {
                holder.statusIcon.setImageBitmap(uncheckedIcon);
            }

        }

        // The layout must give percentageText a GradientDrawable background, or this cast fails.
        // Each option's bar gets its own shade from barColors.
        GradientDrawable drawable = (GradientDrawable) holder.percentageText.getBackground();
        drawable.setColor(barColors[position]);

    }

    /**
     * True only with a logged-in user, a stored vote, and an option id equal to the vote's option
     * id.
     */
    private boolean isUserChoice(PollOption option) {
        return LoginGuard.isLoggedIn(context, level) && selectedAnswer != null && option.getId().equals(selectedAnswer.getPollOptionId());
    }

    /**
     * Exactly 100 is printed without a decimal, as 100. Every other value keeps one decimal, so 0
     * becomes 0.0 and 12.34 becomes 12.3.
     */
    private String formatPercent(double percentage) {

        DecimalFormat fractionalFormatter = new DecimalFormat("#0.0");
        DecimalFormat wholeFormatter = new DecimalFormat("#0");
        return percentage == 100 ? wholeFormatter.format(percentage) : fractionalFormatter.format(percentage);
    }

    /**
     * The same count also sizes barColors in the constructor.
     */
    @Override
    public int getItemCount() {
        return poll.getOptions().size();
    }

    /**
     * Inner class, so the click handler can reach the adapter's poll, selectedAnswer, services and
     * fragment.
     */
    public class OptionViewHolder extends BaseViewHolder {

        public final TextView titleText;
        public final TextView percentageText;
        public final TextView yourChoiceIcon;
        private final View divider;
        public PollOption option;
        public final ImageView statusIcon;
        private final LinearLayout choiceCard;
        private final TextView topChoiceIcon;
        private final RelativeLayout card;

        public OptionViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.title);
            this.percentageText = (TextView) view.findViewById(R.id.percentage_text);
            this.topChoiceIcon = (TextView) view.findViewById(R.id.top_choice);
            this.yourChoiceIcon = (TextView) view.findViewById(R.id.your_choice);
            this.statusIcon = (ImageView) view.findViewById(R.id.status);
            this.divider = view.findViewById(R.id.divider);
            this.choiceCard = (LinearLayout) view.findViewById(R.id.choice_card);
            this.card = (RelativeLayout) view.findViewById(R.id.card);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // Logged-out users are prompted to log in. The vote is sent only when the
                    // action runs and the poll is still open at that moment.
                    LoginGuard.runOrPromptLogin(context, level, new Action() {
                        @Override
                        public void execute() {
                            if (!poll.isClosed()) {
                                // The vote body carries the poll identity and the id of the option
                                // last bound to this holder.
                                JSONObject object = new JsonBuilder().put("poll_identity", poll.getIdentity()).put("poll_option_id", option.getId()).build();
                                final PollVote answer = new PollVote(object);
                                // The status icon is dimmed while the request is pending and
                                // restored to full opacity when any result arrives.
                                statusIcon.setAlpha(0.5f);
                                pollApi.createAndCache(answer, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String value) {

                                        // A result that arrives after the fragment is detached
                                        // changes nothing, not even the dimmed icon.
                                        if (view != null && fragment.isAttached()) {
                                            statusIcon.setAlpha(1f);
                                            if (success && fragment.isAttached()) {
                                                // Listeners on the default EventBus are notified
                                                // with the poll's string form and the label Poll.
                                                EventBus.getDefault().post(new PostEvent(poll.toString(), "Poll"));
                                                // The response is parsed as a JSON array of options,
                                                // replacing the poll's option list with the
                                                // server's. notifyDataSetChanged then rebinds all
                                                // rows, so the old checked icon clears and the new
                                                // vote shows.
                                                poll.setOptions(new PollOptionList(JsonParser.parseArray(value)));
                                                selectedAnswer = answer;
                                                notifyDataSetChanged();
                                                Snackbar.make(view, strings.getString("poll_answer.message.success"), Snackbar.LENGTH_LONG).show();
                                            } else {
                                                Snackbar.make(view, strings.getString("poll_answer.message.error"), Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            styleCard();
        }

        /**
         * Restores full opacity after the dimming used while voting, then applies the level's
         * theme to the card, texts, divider and percentage text. It is called once, from the
         * holder constructor.
         */
        public void styleCard() {
            statusIcon.setAlpha(1f);
            themeColors.applyCardAndTexts(card, Arrays.asList(titleText, yourChoiceIcon, topChoiceIcon), new ArrayList<TextView>());
            divider.setBackgroundColor(themeColors.textOnCardColor());
            divider.setAlpha(0.1f);
            percentageText.setTextColor(themeColors.fallbackColor1());
        }
    }

}
