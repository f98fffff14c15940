/*
 * Shows the blogs of one category in a three-column grid inside a modal screen. onCreate reads the
 * feature id, the organisation level and the category JSON from the intent extras. setupViews
 * finds the list and hides the loading container, and setupData builds a BlogsAdapter from the
 * category's blogs. getHeaderTitle and setupData both read the category parsed in onCreate, so
 * they depend on onCreate having run first.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Channel;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class BlogCategoryActivity extends ModalActivity {

    private OrganisationLevel level3;
    private String featureId;

    private Channel category;
    private RecyclerView recyclerView;
    private BlogsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        featureId = args.getString("feature_id");
        level3 = args.getParcelable("level");
        // The category arrives as a JSON string; its title becomes the header and its blogs are
        // the only data the grid shows.
        this.category = new Channel(JsonParser.parse(args.getString("blog_category")));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getHeaderTitle() {
        return category.getTitle();
    }

    @Override
    protected void onActionClick() {
        // An action click does no work here except re-enable the action.
        enableAction();
    }

    @Override
    public void setupViews() {
        recyclerView  = (RecyclerView) findViewById(R.id.blog_items);

        findViewById(R.id.loading_container).setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        // Three columns per row.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this,3);

        // Nothing more is fetched when the end is reached, because the whole list comes from the
        // category passed in. loadMore only reports the load as complete and disables the
        // listener.
        final EndlessScrollListener scrollListener = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void loadMore() {
                onLoadComplete();
                disable();
            }
        };

        this.adapter = new BlogsAdapter(this,category.getBlogs(),scrollListener,getContentView(),level3,featureId);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is passed through the base class's newAdapter before it is attached.
        recyclerView.setAdapter(newAdapter(adapter));
        // The same listener is given to the adapter and the list, so scrolling near the end
        // triggers loadMore.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.blog_category;
    }

    @Override
    public void refresh() {

    }
}
