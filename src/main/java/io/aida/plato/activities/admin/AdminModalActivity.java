/*
 * Admin home screen that shows AdminFeatureAdapter's tiles in a three-column grid through the
 * ModalActivity hooks. setupViews finds the list and container views, setupData creates the
 * adapter from the inherited level, and refresh paints the palette gradient. The action button is
 * hidden in onCreate.
 */
package io.aida.plato.activities.admin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class AdminModalActivity extends ModalActivity {
    private RecyclerView recyclerView;
    private AdminFeatureAdapter adapter;
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionButton();
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    public void setupViews() {
        recyclerView = (android.support.v7.widget.RecyclerView)findViewById(R.id.list);
        container = findViewById(R.id.container);
    }

    @Override
    public void setupData() {
        GridLayoutManager glm = new GridLayoutManager(this, 3);
        // The adapter reads the feature tree from the inherited level, so that level must already
        // be set when setupData runs.
        adapter = new AdminFeatureAdapter(this, level);
        recyclerView.setLayoutManager(glm);
        recyclerView.setHasFixedSize(true);
        // The adapter is wrapped by newAdapter before it is attached, not set directly.
        recyclerView.setAdapter(newAdapter(adapter));
    }

    @Override
    public void refresh() {
        // refresh can run when setupViews has not found a container, so the gradient is applied
        // only when the view exists.
        if(container != null) {
            palette.applyGradient(container);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_groups_grid;
    }

    @Override
    protected String getHeaderTitle() {
        return "Admin";
    }
}
