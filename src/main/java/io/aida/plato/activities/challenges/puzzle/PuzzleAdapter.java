/*
 * Backs the puzzle grid: each cell shows one piece image with its current sortIndex, and two
 * successive taps swap those two pieces. After every swap the piece list is re-sorted and the move
 * counter grows. Once the list reports itself solved, the adapter waits 500 ms, redraws, reveals
 * the fragment's win views and saves a completed submission with the move count. A task already
 * answered as complete is shown in target order with small gaps between pieces and ignores taps,
 * and both the taps and the stored-answer lookup go through LoginGuard.
 */
package io.aida.plato.activities.challenges.puzzle;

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
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.Puzzle;
import io.aida.plato.model.PuzzlePiece;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.app.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PieceViewHolder>{

    private ChallengeTask challengeTask;
    /**
     * swapPieces changes sortIndex values on this list and re-sorts it in place, and each bind
     * reads its piece from the list by position.
     */
    private Puzzle board;
    private OrganisationLevel activityContext;
    private final ChallengeTaskAnswerRepository progressApi;
    private final LayoutInflater inflater;
    private Context context;
    private final StringResolver updater;
    /**
     * Counts every swap. Tapping the selected piece a second time swaps it with itself and still
     * counts. The total is sent as "moves" on completion.
     */
    private int moves = 0;
    /**
     * The first tapped holder, waiting for a second tap; null when nothing is selected.
     */
    private PieceViewHolder selectedHolder;
    private final PuzzleFragment fragment;
    private final ThemeStyler dataLoader;
    /**
     * The stored answer for this task, read once in the constructor and only when already logged
     * in; it stays null otherwise.
     */
    private TaskSubmission completion;

    public PuzzleAdapter(Context context, ChallengeTask challengeTask, final OrganisationLevel activityContext, String featureId, String challengeId, PuzzleFragment fragment) {
        this.challengeTask = challengeTask;
        this.board = challengeTask.getPuzzle();
        this.activityContext = activityContext;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        dataLoader = new ThemeStyler(context, activityContext);
        progressApi = new ChallengeTaskAnswerRepository(context, featureId, challengeId, activityContext);
        this.fragment = fragment;
        // Logged-out users get no prompt here, so completion stays null and the board stays
        // playable.
        LoginGuard.runIfLoggedIn(context, activityContext, new Action() {
            @Override
            public void execute() {
                completion = progressApi.getTaskAnswer(challengeTask.getId());
                if (completion != null && completion.isComplete()) {
                    fragment.showWinViews();
                    // For a finished puzzle the pieces are ordered by ascending target index, with
                    // equal indices comparing as 0, so the grid shows the solved picture; target
                    // indices 2, 0, 1 become 0, 1, 2.
                    Collections.sort(PuzzleAdapter.this.board.getPieces(), new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareTargets((PuzzlePiece) o, (PuzzlePiece) o2);
                        }

                        public int compareTargets(PuzzlePiece o1, PuzzlePiece o2) {
                            if (o1.getTargetIndex() == o2.getTargetIndex()) {
                                return 0;
                            }
                            return o1.getTargetIndex() < o2.getTargetIndex() ? -1 : 1;
                        }
                    });
                }
            }
        });
        updater = new StringResolver(context, activityContext);
    }

    @Override
    public PieceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new PieceViewHolder(inflater.inflate(R.layout.puzzle_piece, parent, false));
    }

    @Override
    public void onBindViewHolder(PieceViewHolder holder, int position) {
        if (completion != null && completion.isComplete()) {
        /** leave a 1px vertical margin around each piece **/
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.pieceImage.getLayoutParams());
            layoutParams.setMargins(0, 1, 0, 1);
            holder.pieceImage.setLayoutParams(layoutParams);
        }

        holder.piece = board.getPieces().get(position);
        Picasso.get().load(holder.piece.getImageUrl()).into(holder.pieceImage);
        // The number shown is the piece's sortIndex, not its target index.
        holder.pieceNumber.setText(String.valueOf(holder.piece.sortIndex));
    }



    @Override
    public int getItemCount() {
        return board.getPieces().size();
    }

    /**
     * Exchanges the sortIndex of the pieces at the two holders' adapter positions and re-sorts
     * using the pieces' own ordering. For positions 2 and 5, the piece at 2 gets sortIndex 5 and
     * the piece at 5 gets 2. The adapter then reports a move from 2 to 5, rebinds the 4 items from
     * 2 to 5, and reports moves from 4 to 3 and from 3 to 2.
     */
    private void swapPieces(PieceViewHolder holder1, PieceViewHolder holder2) {
        int holder1Pos = holder1.getAdapterPosition();
        int holder2Pos = holder2.getAdapterPosition();

        /**
         * swap the pieces
         **/
        board.getPieces().get(holder1Pos).sortIndex = holder2Pos;
        board.getPieces().get(holder2Pos).sortIndex = holder1Pos;
        Collections.sort(board.getPieces());

        notifyItemMoved(holder1Pos, holder2Pos);
        moves+=1;

        if (holder1Pos < holder2Pos) {
            notifyItemRangeChanged(holder1Pos, holder2Pos - holder1Pos + 1);
            for (int i = (holder2Pos - 1); i > holder1Pos; --i) {
                notifyItemMoved(i, i - 1);
            }
        } else {
            notifyItemRangeChanged(holder2Pos, holder1Pos - holder2Pos + 1);
            for (int i = (holder2Pos + 1); i < holder1Pos; ++i) {
                notifyItemMoved(i, i + 1);
            }
        }

        // The piece list decides whether the puzzle is solved, using the order left by the
        // re-sort.
        boolean win = board.getPieces().isSolved();
        if (win) {
            Handler handler = new Handler();
            //show the win message after these are done swapping
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A full rebind redraws every cell. The submission then waits for login
                    // through runOrPromptLogin and carries the move count and a Unix-seconds
                    // timestamp.
                    notifyDataSetChanged();
                    fragment.showWinViews();
                    LoginGuard.runOrPromptLogin(context, activityContext, new Action() {
                        @Override
                        public void execute() {
                            JSONObject jsonObject = new JsonBuilder()
                                    .put("challenge_task_id", challengeTask.getId())
                                    .put("is_complete", true)
                                    .put("moves", moves)
                                    .put("timestamp", new Date().getTime() / 1000L).build();
                            TaskSubmission submission = new TaskSubmission(jsonObject);
                            progressApi.saveAndSync(submission);
                        }
                    });
                }
            };
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Holds one grid cell; piece is reassigned on every bind.
     */
    public class PieceViewHolder extends BaseViewHolder {

        public final ImageView pieceImage;
        public final TextView pieceNumber;
        public PuzzlePiece piece;

        public PieceViewHolder(View view) {
            super(view);
            pieceImage = (ImageView) view.findViewById(R.id.item);
            pieceNumber = (TextView) view.findViewById(R.id.text);
            initialize();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap needs login. A completed answer ignores the tap, a second tap
                    // swaps with the selected holder and clears the selection, and a first tap
                    // selects this cell.
                    LoginGuard.runOrPromptLogin(context, activityContext, new Action() {
                        @Override
                        public void execute() {
                            if (completion != null && completion.isComplete()) {
                                return;
                            } else if (selectedHolder != null) {
                                swapPieces(selectedHolder, PieceViewHolder.this);
                                // deselect restores the first cell's opacity and clears
                                // selectedHolder; the next line clears it again.
                                selectedHolder.deselect();
                                selectedHolder = null;
                            } else {
                                select();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Half opacity marks the piece that is waiting for a partner.
         */
        public void select() {
            selectedHolder = PieceViewHolder.this;
            itemView.setAlpha(0.5f);
        }

        public void deselect() {
            PuzzleAdapter.this.selectedHolder = null;
            itemView.setAlpha(1.0f);
        }

        public void initialize(){

        }
    }
}
