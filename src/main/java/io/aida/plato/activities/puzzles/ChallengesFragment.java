/*
 * Shows a fragment's puzzles in a RecyclerView, loaded through a PuzzleRepository built in
 * onCreate from the "feature_id" argument. bindContent, or a loadAll result that differs from the
 * current list, calls showChallenges, which loads again asynchronously and builds a new adapter.
 * While the view exists, the fragment listens on the default EventBus and passes each parsed
 * "Puzzle" post event to the adapter's replaceItem.
 */
package io.aida.plato.activities.puzzles;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Puzzle;
import io.aida.plato.model.PuzzleList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.PuzzleRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ChallengesFragment extends StarterFragment {

    private RecyclerView recyclerView;
    private PuzzleCardAdapter adapter;
    private PuzzleList challenges = new PuzzleList();
    private PuzzleRepository challengeLoader;
    private String featureId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This registration is paired with the unregister in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
    }

    public void onEvent(PostEvent event) {
        if (event.type.equals("Puzzle")) {
            Puzzle puzzle = new Puzzle(JsonParser.parse(event.data));
            // The adapter stays null until the first showChallenges callback has run, so Puzzle
            // events that arrive earlier are dropped.
            if (adapter != null) {
                adapter.replaceItem(puzzle);
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, or getArguments returns null and
        // this line throws.
        featureId = getArguments().getString("feature_id");
        challengeLoader = new PuzzleRepository(getActivity(), this.featureId, this.level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenges;
    }

    @Override
    public void onProgressHidden() {
        challengeLoader.loadAll(new ResultCallback<PuzzleList>() {
            @Override
            public void onResult(boolean success, PuzzleList result) {
                // The isAttached check keeps a result that arrives after the fragment has detached
                // from touching the list or views.
                if (success && isAttached()) {
                    // A result equal to the current list causes no redraw.
                    if (!challenges.equals(result)) {
                        challenges = result;
                        showChallenges();
                    }
                }
            }
        });
    }

    @Override
    public void setupData() {

    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }

    private void showChallenges() {
        challengeLoader.loadAsync(new ActivityBoundCallback<PuzzleList>(this) {
            @Override
            public void onResult(boolean success, PuzzleList result) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                challenges = result;
                // Each call builds a new adapter over the latest result, replacing any earlier
                // one.
                adapter = new PuzzleCardAdapter(getActivity(), challenges, level, featureId);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
                hideProgress();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler onFinished) {
        // onFinished is completed as soon as onProgressHidden returns, whatever the load's
        // outcome.
        onProgressHidden();
        if (onFinished != null) {
            onFinished.complete();
        }
    }

    @Override
    protected void bindContent() {
        showChallenges();
    }
}
