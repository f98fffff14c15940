/*
 * Shows the documents of one catalogue feature as a two-column grid. The repository is built in
 * onCreate from the "feature_id" argument and the inherited level, and bindContent draws the grid
 * from loadAsync. Each time the progress overlay is hidden, or a refresh arrives, loadAll runs and
 * the grid is redrawn only if its result differs from the last one kept. The catalogues field
 * holds that last result and is the state shared between these two paths.
 */
package io.aida.plato.activities.documents;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.model.DocumentGroup;
import io.aida.plato.model.DocumentList;
import io.aida.plato.model.ItemList;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.CatalogueRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CatalogueFragment extends StarterFragment {

    private CatalogueRepository loader;
    private RecyclerView gridList;
    private String featureId;
    private DocumentAdapter adapter;
    /**
     * Starts as an empty list, so the first successful loadAll result that ItemList.equals reports
     * as different triggers a render.
     */
    private ItemList catalogues = new ItemList();

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        featureId = getArguments().getString("feature_id");
        loader = new CatalogueRepository(getActivity(), featureId, level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.catalogues;
    }

    @Override
    public void setupData() {


    }



    @Override
    protected void onProgressHidden() {
        super.onProgressHidden();

        // Re-render only when the synced catalogues differ from what is shown
        loader.loadAll(new ResultCallback<ItemList>() {
            @Override
            public void onResult(boolean success, ItemList result) {

                // isAttached guards against a callback that arrives after the fragment has left
                // its activity; the equals check skips rebuilding the adapter when nothing
                // changed.
                if (success && isAttached() && !catalogues.equals(result)) {
                    catalogues = result;
                    renderCatalogues();
                }
            }
        });
    }

    @Override
    public void setupViews() {
        gridList = (RecyclerView)getView().findViewById(R.id.list);
        RecyclerUtils.configure(gridList);
    }

    private void renderCatalogues() {
        // ActivityBoundCallback is tied to this fragment, unlike the plain ResultCallback used for
        // loadAll.
        loader.loadAsync(new ActivityBoundCallback<ItemList>(this) {
            @Override
            public void onResult(boolean success, ItemList result) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(CatalogueFragment.this.getActivity(), 2);

                // Only the single group from getOnlyItem is shown; when it is null the grid keeps
                // its previous adapter, and the progress is still hidden below.
                DocumentGroup docs = result.getOnlyItem();

                if (docs != null) {

                    DocumentList docList = docs.getDocs();
                    adapter = new DocumentAdapter(CatalogueFragment.this.getActivity(), docList, level, featureId);
                    gridList.setLayoutManager(gridLayoutManager);
                    gridList.setHasFixedSize(true);
                    // newAdapter wraps the DocumentAdapter before it is attached to the list.
                    gridList.setAdapter(newAdapter(adapter));
                }

                hideProgress();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        // A refresh reuses the sync path, so the grid is redrawn only if the data changed; the
        // handler is not called here.
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        renderCatalogues();
    }
}
