/*
 * Shows one puzzle, chosen by itemId2 within feature featureId2, as a grid of pieces with a win
 * message. bindContent first searches the list returned by PuzzleRepository.loadAsync. If the
 * puzzle is found, the grid is built at once and then refreshed quietly from the API. If it is not
 * found, the refresh runs with the loading overlay shown. reload fetches the raw puzzle JSON and
 * rebuilds the grid only when the fetched puzzle differs. PuzzlePieceAdapter calls showWinText
 * when the puzzle gets solved or already has a stored solution.
 */
package io.aida.plato.activities.puzzles;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.model.Puzzle;
import io.aida.plato.model.PuzzleList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.PuzzleRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

public class PuzzleFragment extends ItemFragment {

    private PuzzleRepository puzzleLoader;
    private RecyclerView grid;
    private StringResolver translator;
    private TextView winText;
    private LinearLayout loadingContainer;
    private PuzzlePieceAdapter adapter;
    private Puzzle puzzle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.puzzleLoader = new PuzzleRepository(getActivity(), featureId2, level);
        this.translator = new StringResolver(getActivity(), level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.puzzle;
    }

    @Override
    public void setupViews() {
        grid = (RecyclerView) getView().findViewById(R.id.grid);
        winText = (TextView) getView().findViewById(R.id.win_text);
        loadingContainer = (LinearLayout) getView().findViewById(R.id.loading_container);
    }

    @Override
    protected void bindContent() {
        puzzleLoader.loadAsync(new ActivityBoundCallback<PuzzleList>(this) {
            @Override
            public void onResult(boolean success, PuzzleList result) {
                // For a found puzzle, the grid appears straight away, and reload(false) then
                // checks the server without an overlay.
                puzzle = result.findPuzzleById(itemId2);
                if (puzzle == null) {
                    reload(true);
                } else {
                    setupGrid();
                    reload(false);
                }
                hideProgress();
            }
        });
    }

    private void setupGrid() {
        // The column count is the puzzle's width. For example, a width of 3 with 9 pieces lays out
        // as three rows of three.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), puzzle.getWidth());
        // Each call builds a new adapter, which starts with no selection and a move count of zero.
        adapter = new PuzzlePieceAdapter(getActivity(), puzzle, level, featureId2, this);
        grid.setLayoutManager(layoutManager);
        grid.setHasFixedSize(false);
        grid.setAdapter(newAdapter(adapter));
    }

    @Override
    public void refresh() {
        super.refresh();
        palette.applyGradientWithTexts(getView(), Arrays.asList(winText), new ArrayList());
        // The win text is filled here but becomes visible only through showWinText.
        winText.setText(translator.getString("puzzles.labels.win"));
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    public void setupData() {

    }

    public void showWinText() {
        winText.setVisibility(View.VISIBLE);
    }

    /**
     * With showLoading true, the loading overlay replaces the content and retry views until the
     * fetch ends. The callback then restores the content or shows the retry overlay. Results that
     * arrive after detach are ignored.
     */
    @Override
    protected void reload(final boolean showLoading) {
        if (showLoading) {
            loadingContainer.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);
            progressWheel2.spin();

        }

        puzzleLoader.fetchRaw(itemId2, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                if (success && isAttached()) {
                    Puzzle apiPuzzle = new Puzzle(JsonParser.parse(result));

                    // Rebuilding only when the fetched puzzle is not equal keeps the current grid,
                    // including any piece order or selection in it, when nothing changed.
                    if (!apiPuzzle.equals(puzzle)) {
                        puzzle = apiPuzzle;
                        setupGrid();
                    }
                    if (showLoading) {
                        loadingOverlay.setVisibility(View.GONE);
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isAttached()) {
                        // The error toast uses a poll translation key.
                        Toasts.showToast(getActivity(), translator.getString("poll.message.error"));
                        if (showLoading) {
                            loadingOverlay.setVisibility(View.GONE);
                            retryOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }
}
