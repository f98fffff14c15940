/*
 * Shows the puzzle grid and the win message for one puzzle task. onCreate reads the task,
 * challenge and feature id from the fragment arguments. setupViews finds the grid, win text and
 * close button, and bindContent builds the grid with a PuzzleAdapter and hides the progress
 * indicator. The adapter calls showWinViews when the puzzle is solved or was already completed,
 * and the close button finishes the host activity.
 */
package io.aida.plato.activities.challenges.puzzle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.Puzzle;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.app.R;

import java.util.Arrays;

public class PuzzleFragment extends StarterFragment{

    private String featureId;
    private ChallengeTask challengeTask;
    private Challenge challenge;
    private PuzzleAdapter adapter;
    private TextView winText;
    private Button closeButton;
    private RecyclerView grid;
    protected StringResolver presenter;
    /**
     * Used only for its width, which sets the grid's column count.
     */
    private Puzzle progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras=getArguments();
        featureId = extras.getString("feature_id");

        presenter = new StringResolver(getActivity(), level);
        challengeTask = new ChallengeTask(JsonParser.parse(extras.getString("challenge_task")));
        challenge = new Challenge(JsonParser.parse(extras.getString("challenge")));
        progress = challengeTask.getPuzzle();

    }

    /**
     * Needs setupViews to have run first, because the adapter constructor can call this during
     * bindContent for a task that is already complete.
     */
    public void showWinViews() {
        closeButton.setVisibility(View.VISIBLE);
        winText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupViews() {
        grid = (RecyclerView) getView().findViewById(R.id.grid);
        winText = (TextView) getView().findViewById(R.id.win_text);
        closeButton = (Button) getView().findViewById(R.id.close);
    }

    @Override
    public void setupData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applySecondaryButtons(Arrays.asList(closeButton));
    }


    private void setupGrid() {
        // One column per unit of puzzle width: a width of 3 with 9 pieces lays out a 3 by 3 grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), progress.getWidth());
        adapter = new PuzzleAdapter(getActivity(), challengeTask, level, featureId, challenge.getId(), this);
        grid.setLayoutManager(layoutManager);
        grid.setHasFixedSize(false);
        grid.setAdapter(newAdapter(adapter));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindContent() {
        setupGrid();
        hideProgress();
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_puzzle;
    }
}
