/*
 * Shows the puzzles of one category as cards with a title, an optional cover image and a status
 * label. bindCard first hides the status label. It is then shown by the closed state, or, when
 * LoginGuard runs its first action, by a result stored locally in PuzzleResultRepository. Each
 * holder is styled once when created. Tapping a card opens its puzzle through
 * FeatureFragmentFactory, with the category passed as the feature id.
 */
package io.aida.plato.activities.puzzles;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.feed.ComparableListAdapter;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.model.Puzzle;
import io.aida.plato.model.PuzzleList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.PuzzleResultRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;

import java.util.ArrayList;
import java.util.Arrays;

public class PuzzleCardAdapter extends ComparableListAdapter {

    private final LayoutInflater inflater;
    private final ThemeStyler styler;
    private final StringResolver translator;
    private final PuzzleResultRepository puzzleRepo;
    private final PuzzleList puzzles;
    private OrganisationLevel session;
    private Context context;
    private String category;

    public PuzzleCardAdapter(Context context, PuzzleList puzzles, OrganisationLevel session, String category) {
        // The same list goes to the superclass and is kept here, where bindCard indexes it by
        // position.
        super(puzzles);
        this.puzzles = puzzles;
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.category = category;
        this.styler = new ThemeStyler(context, session);
        this.translator = new StringResolver(context, session);
        // Stored results are looked up by puzzle id within this category.
        this.puzzleRepo = new PuzzleResultRepository(context, category, session);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    public CardViewHolder createCardHolder(ViewGroup parent, int pos) {
        View itemView = inflater.inflate(R.layout.puzzle_card, parent, false);
        return new CardViewHolder(itemView);
    }

    public void bindCard(final CardViewHolder holder, int pos) {
        // Hidden first because the holder may be recycled from a card that showed a label. The
        // branches below turn it back on.
        holder.statusText.setVisibility(View.GONE);
        final Puzzle puzzle = puzzles.get(pos);
        String title = puzzle.getTitle();
        holder.titleText.setText(title);
        holder.puzzle = puzzle;

        // Only solvable puzzles show a cover.
        if (!puzzle.isSolvable()) {
            holder.coverImage.setVisibility(View.GONE);
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setCover(puzzle.getCover());
        }


        if (puzzle.isClosed()) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(translator.getString("puzzles.labels.closed"));
        }

        // The first action shows the completed label whenever a stored result exists for the
        // puzzle, overriding the closed label set above. The second hides the label only for open
        // puzzles, so a closed puzzle keeps its closed label.
        LoginGuard.runOrFallback(context, session, new Action() {
            @Override
            public void execute() {
                if (puzzleRepo.getItem(puzzle.getId()) != null) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(translator.getString("puzzles.labels.completed"));
                }
            }
        }, new Action() {
            @Override
            public void execute() {
                if (!puzzle.isClosed()) {
                    holder.statusText.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Looks up the card views once and styles them. The puzzle field is reset on every bind, so a
     * click opens the card's current puzzle.
     */
    public class CardViewHolder extends BaseViewHolder {

        public final TextView titleText;
        public final TextView statusText;
        public final CoverImageView coverImage;
        public final View titleCard;
        public Puzzle puzzle;
        private final View card;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(com.facebook.R.id.title);
            this.statusText = (TextView) itemView.findViewById(R.id.status);
            this.titleCard = itemView.findViewById(R.id.title_card);
            this.card = itemView.findViewById(R.id.card);
            this.coverImage = (CoverImageView) itemView.findViewById(R.id.cover);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FeatureFragmentFactory.createIntent(context, session, category, puzzle.getId());
                    context.startActivity(intent);
                }
            });
            styleCard();
        }

        public void styleCard() {
            styler.applyCardColor(this.card);

            titleText.setTextColor(styler.fallbackColor1());

            // The status view serves as both the card and the only text for the themed styling.
            styler.applyCardAndTexts(statusText, Arrays.asList(statusText), new ArrayList());

            // The title strip gets a square-cornered gradient that runs from fallbackColor6 at the
            // bottom to fallbackColor7 at the top.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{styler.fallbackColor6(), styler.fallbackColor7()});

            gradientDrawable.setCornerRadius(0f);
            this.titleCard.setBackground(gradientDrawable);

        }
    }

}
