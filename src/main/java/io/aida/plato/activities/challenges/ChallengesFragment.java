/*
 * Shows one feature's challenges as a vertical list. onCreate reads the feature id and builds a
 * repository with it and the inherited level. bindContent runs loadChallenges, which loads
 * asynchronously, stores the list, rebuilds the adapter and hides progress. onProgressHidden and
 * onRefresh ask the repository for the full list again and rebuild only when it differs from the
 * one held.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.ChallengeList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ChallengeRepository;
import io.aida.plato.repository2.ResultCallback;

public class ChallengesFragment extends StarterFragment{

    private String featureId;

    private RecyclerView list;

    private ChallengeRepository repository;

    private ChallengesAdapter adapter;

    private ChallengeList challenges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle must carry "feature_id"; it is kept for the adapter and for the
        // repository, which is created once per fragment.
        featureId = bundle.getString("feature_id");
        repository = new ChallengeRepository(getActivity(), featureId, level);
    }

    @Override
    public void onProgressHidden() {
        repository.loadAll(new ResultCallback<ChallengeList>() {
            @Override
            public void onResult(boolean success, ChallengeList challenges) {
                if (success) {
                    // Uses equals against the stored list, so an unchanged result causes no
                    // rebuild; the attached check skips work once the fragment is detached.
                    if (isAttached() && !ChallengesFragment.this.challenges.equals(challenges)) {
                        ChallengesFragment.this.challenges = challenges;
                        loadChallenges();
                    }
                }
            }
        });
    }

    @Override
    public void setupViews() {
        list = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenges;
    }

    @Override
    protected void bindContent() {
        loadChallenges();
    }

    private void loadChallenges() {
        // The callback is bound to this fragment rather than to a bare listener.
        repository.loadAsync(new ActivityBoundCallback<ChallengeList>(ChallengesFragment.this) {
            @Override
            public void onResult(boolean success, ChallengeList result) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChallengesFragment.this.getActivity());
                // Stores the result so that later reloads in onProgressHidden have a list to
                // compare against.
                challenges = result;
                adapter = new ChallengesAdapter(
                        ChallengesFragment.this.getActivity(),
                        challenges,
                        level,
                        featureId);
                list.setLayoutManager(linearLayoutManager);
                list.setHasFixedSize(true);
                // The adapter goes through newAdapter from the base class before it is set on the
                // list.
                list.setAdapter(newAdapter(adapter));
                hideProgress();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void setupData() {

    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // complete runs straight after the reload starts, not when its result comes back.
        onProgressHidden();
        if (refreshCompleteHandler != null) {
            refreshCompleteHandler.complete();
        }
    }
}
