/*
 * Lists the tasks of one challenge over a themed background. onCreate parses the challenge from
 * the "challenge" argument. bindContent then builds ChallengeTasksAdapter on the challenge's own
 * task list, wraps it in a scale-in animation adapter and hides the progress. onProgressHidden
 * rebinds every card, so each card's completion state is read again from the answer repository.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Challenge;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class ChallengeTasksFragment extends StarterFragment {

    private ChallengeTasksAdapter tasksAdapter;
    /**
     * Despite its name, this holds the RecyclerView found in setupViews; setupList uses it and
     * needs setupViews to have run first.
     */
    private  RecyclerView adapter;
    private String featureId;
    private Challenge challenge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.featureId = arguments.getString("feature_id");
        this.challenge = new Challenge(JsonParser.parse(arguments.getString("challenge")));
    }

    @Override
    public void onProgressHidden() {
        // Still null until setupList has built the adapter.
        if (tasksAdapter != null) {
            tasksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupViews() {
        this.adapter = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void refresh() {
        if (challenge.hasCover()) {
            // Only the first image of the cover is used as the background.
            palette.loadBackgroundImage(getView(), (String) challenge.getCover().getImages().get(0));
        } else {
            palette.applyGradient(getView());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_tasks;
    }

    @Override
    protected void bindContent() {
        setupList();
        hideProgress();
    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        tasksAdapter = new ChallengeTasksAdapter(getActivity(), challenge, challenge.getChallengeTasks(), level, featureId);
        adapter.setLayoutManager(linearLayoutManager);
        // Item changes never resize the list itself, so RecyclerView can skip relayout of the
        // whole view.
        adapter.setHasFixedSize(true);
        // Cards scale in as they appear; the wrapper is passed through newAdapter before it is
        // attached.
        jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter animatedAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(tasksAdapter);
        adapter.setAdapter(newAdapter(animatedAdapter));
    }

    @Override
    public void setupData() {

    }
}
