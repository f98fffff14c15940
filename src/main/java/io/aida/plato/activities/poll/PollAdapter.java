/*
 * Renders a paged list of polls as cards in a RecyclerView, each showing the question, an optional
 * image, the first two options with their vote percentages, a relative time and a status line. The
 * constructor builds the theme, translation and time-formatting helpers once, and every card
 * shares them. onCreateViewHolder inflates a PollViewHolder, whose constructor wires the click and
 * applies styling, and onBindViewHolder fills it through bindPoll. Closed polls show percentages
 * on a dimmed background, while open polls show the unchecked icons instead. Tapping a card opens
 * the detail screen for the poll bound to it.
 */
package io.aida.plato.activities.poll;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollList;
import io.aida.plato.model.PollOptionList;
import io.aida.plato.model.PollVote;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.PollAnswersService;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class PollAdapter extends CollectionAdapter {

    private final LayoutInflater inflater;
    private final ThemeStyler styler;
    private final org.ocpsoft.prettytime.PrettyTime prettyTime;
    private final StringResolver translator;
    private final OrganisationLevel session;
    private final String featureId;
    /**
     * Two shades derived from the card colour. Index 0 and index 1 fill the backgrounds of the
     * first and second percentage badges in styleViews.
     */
    private final int[] colors;
    private Context context;

    public PollAdapter(Context context, PollList polls,
                       EndlessScrollListener scrollListener, View loadingView,
                       OrganisationLevel session, String featureId) {
        // The superclass keeps the poll list, scroll listener and loading view, and bindPoll reads
        // its items through getVisibleItems.
        super(context, session, polls, scrollListener, loadingView);
        this.session = session;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = new ThemeStyler(context, session);
        // Relative times are formatted in the locale that AppConfig picks for this organisation
        // level, not in the device default.
        prettyTime = new org.ocpsoft.prettytime.PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, session));
        this.translator = new StringResolver(context, session);
        colors = styler.generateShades(styler.cardColor(), 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPollHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPoll((PollViewHolder) holder, position);
    }

    public PollViewHolder createPollHolder(ViewGroup parent, int pos) {
        View itemView = inflater.inflate(R.layout.poll_card, parent, false);
        return new PollViewHolder(itemView);
    }

    /**
     * Fills a possibly recycled holder for the visible item at pos. Each view whose state depends
     * on the poll is set on every call, in both branches, because the holder may still show values
     * from the poll it displayed before.
     */
    public void bindPoll(final PollViewHolder holder, int pos) {
        final Poll poll = (Poll) getVisibleItems().get(pos);
        // Stored on the holder so that the click listener, created once in the constructor, opens
        // whichever poll the holder currently shows.
        holder.poll = poll;

        holder.pollLabel.setText(translator.getString("polls.action"));
        holder.moreText.setText(translator.getString("poll.labels.more"));
        holder.questionText.setText(poll.getQuestion());
        // Percentages start hidden, and only the closed branch below turns them back on.
        holder.percentText1.setVisibility(View.GONE);
        holder.percentText2.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(poll.getImageUrl())) {
            holder.contentImage.setVisibility(View.VISIBLE);
            // The image loads asynchronously through a PicassoImageTarget that wraps the content
            // image view.
            Picasso.get().load(poll.getImageUrl()).into(new PicassoImageTarget(context, holder.contentImage, true));
        } else {
            holder.contentImage.setVisibility(View.GONE);
        }

        if (poll.isClosed()) {
            // Closed polls get the card colour at 0.8 alpha so they look dimmed, and their
            // percentages replace the tick icons.
            holder.container.setBackgroundColor(ImageUtils.withAlpha(styler.cardColor(), 0.8f));
            holder.statusText.setText(translator.getString("polls.labels.closed"));
            holder.status1Icon.setVisibility(View.GONE);
            holder.status2Icon.setVisibility(View.GONE);
            holder.percentText1.setVisibility(View.VISIBLE);
            holder.percentText2.setVisibility(View.VISIBLE);
        } else {
            holder.container.setBackgroundColor(styler.cardColor());
            holder.status1Icon.setVisibility(View.VISIBLE);
            holder.status2Icon.setVisibility(View.VISIBLE);
            holder.percentText1.setVisibility(View.GONE);
            holder.percentText2.setVisibility(View.GONE);
        }

        // LoginGuard runs one of the two actions. The first looks up a stored vote for this poll
        // by identity through PollAnswersService, then either shows the answered label or clears
        // the line. It leaves closed polls alone, so their closed label stays. The second action
        // clears the status line.
        LoginGuard.runOrFallback(context, session, new Action() {
            @Override
            public void execute() {
                if (!poll.isClosed()) {
                    PollAnswersService voteService = new PollAnswersService(context, featureId, session);
                    PollVote existingVote = (PollVote) voteService.getItem(poll.getIdentity());
                    if (existingVote != null) {
                        holder.statusText.setText(translator.getString("polls.labels.answered"));
                    } else {
                        holder.statusText.setText("");
                    }
                }
            }
        }, new Action() {
            @Override
            public void execute() {
                holder.statusText.setText("");
            }
        });

        // Only the first two options are shown, so get(0) and get(1) need the poll to have at
        // least two options. Any further options are signalled only by the more label below.
        final PollOptionList options = poll.getOptions();
        holder.option1Text.setText(options.get(0).getOption());
        holder.option2Text.setText(options.get(1).getOption());
        // Percentages are looked up on the poll by option id. Both are written even for open
        // polls, whose percentage views stay hidden.
        Double percent1 = poll.getVotePercentage(options.get(0).getId());
        Double percent2 = poll.getVotePercentage(options.get(1).getId());
        holder.percentText1.setText(formatPercent(percent1)+"%");
        holder.percentText2.setText(formatPercent(percent2)+"%");

        holder.timeText.setText(prettyTime.format(poll.getDate()));

        // The more label appears only when the poll has three or more options.
        if (options.size() > 2) {
            holder.moreText.setVisibility(View.VISIBLE);
        } else {
            holder.moreText.setVisibility(View.GONE);
        }

    }

    /**
     * Formats a percentage with one decimal place, except exactly 100, which drops the decimal.
     * For example, 33.333 gives 33.3, 0 gives 0.0 and 100 gives 100. The caller appends the
     * percent sign.
     */
    private String formatPercent(double percent) {
        DecimalFormat df2 = new DecimalFormat("#0.0");
        DecimalFormat df0 =  new DecimalFormat("#0");
        if (percent == 100) {
            return df0.format(percent);
        } else {
            return df2.format(percent);
        }
    }

    /**
     * Holds the card's child views, looked up once per inflated layout, and applies the theme once
     * in its constructor, so bindPoll only sets content and visibility.
     */
    public class PollViewHolder extends BaseViewHolder {

        private final TextView questionText;
        private final ImageView pollImage;
        private final TextView timeText;
        private final TextView pollLabel;
        private final TextView statusText;
        private final TextView option1Text;
        private final TextView option2Text;
        private final TextView moreText;
        private final LinearLayout optionsContainer;
        private final ImageView status1Icon;
        private final ImageView status2Icon;
        private final ImageView contentImage;
        public View itemView;
        private final TextView percentText1;
        private final TextView percentText2;

        public Poll poll;
        public LinearLayout container;

        public PollViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container= (LinearLayout) this.itemView.findViewById(R.id.container);
            pollImage= (ImageView) this.itemView.findViewById(R.id.poll_image);
            pollLabel= (TextView) this.itemView.findViewById(R.id.poll_label);
            timeText= (TextView) this.itemView.findViewById(com.facebook.R.id.time);
            statusText= (TextView) this.itemView.findViewById(R.id.status);
            questionText= (TextView) this.itemView.findViewById(R.id.question);
            option1Text= (TextView) this.itemView.findViewById(R.id.option_text1);
            option2Text= (TextView) this.itemView.findViewById(R.id.option_text2);
            moreText= (TextView) this.itemView.findViewById(R.id.more);
            status1Icon= (ImageView) this.itemView.findViewById(R.id.status1);
            status2Icon= (ImageView) this.itemView.findViewById(R.id.status2);
            contentImage= (ImageView) this.itemView.findViewById(R.id.content_image);
            optionsContainer= (LinearLayout) this.itemView.findViewById(R.id.options_container);
            percentText1= (TextView) this.itemView.findViewById(R.id.percentage_text1);
            percentText2= (TextView) this.itemView.findViewById(R.id.percentage_text2);

            // Opens the feature's detail intent for the poll last bound to this holder, using the
            // adapter's session and featureId.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FeatureFragmentFactory.createIntent(context, session, featureId, poll.getIdentity());
                    context.startActivity(intent);
                }
            });
            styleViews();
        }

        /**
         * Applies card and text colours and tints the poll and unchecked icons with the
         * text-on-card colour, showing the icons at half opacity. Both percentage views need a
         * GradientDrawable background in the layout, because it is cast and recoloured in place.
         */
        public void styleViews() {
            styler.applyCardAndTexts(container, Arrays.asList(pollLabel, timeText, questionText, option1Text, option2Text, moreText, statusText), new ArrayList());
            pollImage.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.polls, styler.textOnCardColor()));
            status1Icon.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, styler.textOnCardColor()));
            status1Icon.setAlpha(0.5f);
            status2Icon.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, styler.textOnCardColor()));
            status2Icon.setAlpha(0.5f);


            GradientDrawable bgShape1 = (GradientDrawable) percentText1.getBackground();
            bgShape1.setColor(colors[0]);
            percentText1.setTextColor(styler.fallbackColor1());

            GradientDrawable bgShape2 = (GradientDrawable) percentText2.getBackground();
            bgShape2.setColor(colors[1]);
            percentText2.setTextColor(styler.fallbackColor1());

        }
    }

}
