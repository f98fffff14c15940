/*
 * Lets a logged-in user solve a puzzle by swapping pieces in a grid. Taps go through
 * LoginGuard.runOrPromptLogin: the first tap selects a piece, and a second tap on another piece
 * swaps the two. swapPieces updates each piece's sortIndex, re-sorts the list and reports the
 * exchange to the RecyclerView. When the pieces report solved, a delayed task shows the win text
 * and stores a PuzzleMove with the move count through PuzzleResultRepository. A stored solution,
 * found at construction or after saving, sets solution, which stops further moves.
 */
package io.aida.plato.activities.puzzles;

import android.content.Context;
import android.os.Handler;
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
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Puzzle;
import io.aida.plato.model.PuzzlePiece;
import io.aida.plato.model.PuzzleMove;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.PuzzleResultRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonBuilder;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class PuzzlePieceAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final ThemeStyler styler;
    private final StringResolver translator;
    private final PuzzleFragment puzzleFragment;
    private final PuzzleResultRepository puzzleRepo;
    /**
     * The holder picked by the first tap, or null when nothing is selected. All holders of this
     * adapter share it.
     */
    private PuzzlePieceViewHolder selectedPiece;
    private OrganisationLevel session;
    private Context context;
    private Puzzle puzzle;
    /**
     * Non-null once this puzzle has a stored result, and every tap is ignored while it is set.
     */
    private PuzzleMove solution;
    /**
     * Counts swaps since this adapter was built and is sent as moves when the puzzle is solved.
     */
    private int moveCount = 0;

    public PuzzlePieceAdapter(Context context, Puzzle puzzle, OrganisationLevel session, String featureId, PuzzleFragment puzzleFragment) {
        this.puzzle = puzzle;
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = new ThemeStyler(context, session);
        this.puzzleRepo = new PuzzleResultRepository(context, featureId, session);
        this.puzzleFragment = puzzleFragment;
        // For a logged-in user with a stored solution, the win text is shown and the piece list is
        // sorted in place by target index, so the grid opens in solved order. For example, target
        // indices 2, 0, 1 become 0, 1, 2.
        LoginGuard.runIfLoggedIn(context, session, new Action() {
            @Override
            public void execute() {
                solution = (PuzzleMove) puzzleRepo.getItem(puzzle.getId());
                if (solution != null) {
                    puzzleFragment.showWinText();
                    Collections.sort(puzzle.getPieces(), new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareByTarget((PuzzlePiece) o1, (PuzzlePiece) o2);
                                }

                                public int compareByTarget(PuzzlePiece first, PuzzlePiece second) {
                                    if (first.getTargetIndex() == second.getTargetIndex()) {
                                        return 0;
                                    } else {
                                        return first.getTargetIndex() < second.getTargetIndex() ? -1 : 1;
                                    }
                                }
                            }
                    );
                }
            }
        });

        this.translator = new StringResolver(context, session);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPieceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPiece((PuzzlePieceViewHolder) holder, position);
    }

    public PuzzlePieceViewHolder createPieceHolder(ViewGroup parent, int pos) {
        View itemView = inflater.inflate(R.layout.puzzle_piece, parent, false);
        return new PuzzlePieceViewHolder(itemView);
    }

    /**
     * Once solved, each piece image gets 1 pixel margins at top and bottom. The layout params are
     * copied from the image's own before they are changed.
     */
    public void bindPiece(PuzzlePieceViewHolder holder, int pos) {

        if (solution != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.pieceImage.getLayoutParams());
            lp.setMargins(0, 1, 0, 1);
            holder.pieceImage.setLayoutParams(lp);
        }

        final PuzzlePiece piece = puzzle.getPieces().get(pos);
        holder.piece = piece;
        Picasso.get().load(piece.getImageUrl()).into(holder.pieceImage);
        // The number shown is the piece's current sortIndex.
        holder.pieceNumber.setText(String.valueOf(holder.piece.sortIndex));
    }

    @Override
    public int getItemCount() {
        return puzzle.getPieces().size();
    }

    public class PuzzlePieceViewHolder extends BaseViewHolder {

        public final ImageView pieceImage;
        public final TextView pieceNumber;
        public PuzzlePiece piece;

        public PuzzlePieceViewHolder(View itemView) {
            super(itemView);
            this.pieceImage = (ImageView) itemView.findViewById(R.id.item);
            this.pieceNumber = (TextView) itemView.findViewById(com.facebook.R.id.text);
            setupViews();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginGuard.runOrPromptLogin(context, session, new Action() {
                        @Override
                        public void execute() {
                            // A tap on the selected piece itself only deselects it. A tap on a
                            // different piece swaps the two and clears the selection.
                            if (solution == null) {
                                if (selectedPiece != null) {
                                    if (selectedPiece != PuzzlePieceViewHolder.this) {
                                        swapPieces(selectedPiece, PuzzlePieceViewHolder.this);
                                    }
                                    selectedPiece.deselect();
                                    selectedPiece = null;
                                } else {
                                    select();
                                }
                            }
                        }
                    });
                }
            });
        }

        public void setupViews() {
        }

        public void select() {
            selectedPiece = this;
            this.itemView.setAlpha(0.5f);
        }

        public void deselect() {
            selectedPiece = null;
            this.itemView.setAlpha(1f);
        }


    }

    /**
     * Exchanges two pieces by giving each the other's adapter position as sortIndex and re-sorting
     * the piece list. notifyItemMoved(start, end) shifts every piece in between by one, so the
     * loops below move those pieces back one step at a time, leaving a plain swap.
     */
    private void swapPieces(PuzzlePieceViewHolder piece1, PuzzlePieceViewHolder piece2) {
        int start = piece1.getAdapterPosition();
        int end = piece2.getAdapterPosition();

        puzzle.getPieces().get(start).sortIndex = end;
        puzzle.getPieces().get(end).sortIndex = start;
        Collections.sort(puzzle.getPieces());

        notifyItemMoved(start, end);
        moveCount++;

        // shift the pieces lying between the two swapped positions
        if (start < end) {
            // With start 1 and end 4 and original pieces A B C D at positions 1 to 4, the first
            // move gives B C D A. Moving 3 to 2 gives B D C A, and moving 2 to 1 gives D B C A.
            notifyItemRangeChanged(start, end - start + 1);
            for (int i = end - 1; i > start; i--) {
                notifyItemMoved(i, i - 1);
            }
        } else {
            // With start 4 and end 1, the first move gives D A B C. Moving 2 to 3 gives D B A C,
            // and moving 3 to 4 gives D B C A.
            notifyItemRangeChanged(end, start - end + 1);
            for (int i = end + 1; i < start; i++) {
                notifyItemMoved(i, i + 1);
            }
        }

        // After 500 ms, on the Looper of the thread that handled the tap, the whole grid is
        // rebound and the win text shown.
        if (puzzle.getPieces().isSolved()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    puzzleFragment.showWinText();
                    LoginGuard.runOrPromptLogin(context, session, new Action() {
                        @Override
                        public void execute() {
                            // A closed puzzle still shows the win but stores nothing. Otherwise
                            // the payload carries the puzzle id and move count. After a successful
                            // save while the fragment is attached, the stored PuzzleMove is read
                            // back into solution, which ends further moves.
                            if (!puzzle.isClosed()) {
                                JSONObject payload = new JsonBuilder()
                                        .put("puzzle_id", puzzle.getId())
                                        .put("moves", moveCount)
                                        .build();
                                PuzzleMove newSolution = new PuzzleMove(payload);

                                puzzleRepo.stageAndCreate(newSolution, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        if (success && puzzleFragment.isAttached()) {
                                            solution = (PuzzleMove) puzzleRepo.getItem(puzzle.getId());
                                        }
                                    }
                                });
                                // Posted right after the save starts, without waiting for its
                                // result, with type Puzzle and the puzzle's string form as data.
                                de.greenrobot.event.EventBus.getDefault().post(new PostEvent(puzzle.toString(), "Puzzle"));
                            }
                        }
                    });
                }
            }, 500);
        }

    }
}
