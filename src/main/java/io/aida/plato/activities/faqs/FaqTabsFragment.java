/*
 * Top-level FAQ screen for one feature. It builds a FaqsRepository from the "feature_id" argument
 * and the level, then fills a list of tab cards through FaqAdapter. bindContent loads the data
 * with loadAsync and installs the adapter. After progress is hidden, and on pull-to-refresh,
 * loadAll runs and rebuilds the list only when the load succeeded, the fragment is still attached
 * and the result differs from faqData, the data last bound.
 */
package io.aida.plato.activities.faqs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.app.R;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.FaqSectionList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository.FaqsRepository;
import io.aida.plato.repository2.ResultCallback;

public class FaqTabsFragment extends StarterFragment {
    private FaqsRepository loader;

    private RecyclerView recyclerView;

    private FaqAdapter adapter;

    private FaqSectionList faqData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String featureId = bundle.getString("feature_id");
        loader = new FaqsRepository(getActivity(), featureId, level);
    }

    @Override
    public void onProgressHidden() {
        loader.loadAll(new ResultCallback<FaqSectionList>() {
            @Override
            public void onResult(boolean success, FaqSectionList data) {
                // Example: a result equal to the bound faqData leaves the list untouched, while a
                // null faqData (nothing bound yet) lets any successful result rebuild it.
                if (success && isAttached() && (faqData == null || !faqData.equals(data))) {
                    faqData = data;
                    // setupList fetches again through loadAsync instead of binding the data just
                    // received.
                    setupList();
                }

            }
        });
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }


    private void setupList() {
        loader.loadAsync(new ActivityBoundCallback<FaqSectionList>(this) {
            @Override
            public void onResult(boolean success, FaqSectionList data) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                faqData = data;
                // Without a single section no adapter is installed, but the progress indicator is
                // still hidden below.
                if (faqData.getSingleSection() != null) {
                    adapter = new FaqAdapter(getActivity(), faqData, level);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(newAdapter(adapter));
                }
                hideProgress();
            }
        });
    }


    @Override
    public void setupData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.faqs;
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        // Refreshing reuses the reload-and-compare path of onProgressHidden.
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        setupList();
    }
}
