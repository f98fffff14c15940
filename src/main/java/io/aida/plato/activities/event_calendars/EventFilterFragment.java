/*
 * Screen for choosing category and location filters for event calendars. onCreate reads the
 * feature id and a JSON "filter" argument, whose "locations" and "eventCategories" arrays become
 * the starting selections. loadFilterData loads sessions asynchronously. On the result, it builds
 * an EventFilterAdapter over those selections, attaches it with sticky headers and connects the
 * clear button. Apply posts an EventFilterEvent on the EventBus with the adapter's current
 * selections, so it needs the adapter that only exists after a load result has arrived.
 */
package io.aida.plato.activities.event_calendars;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.app.R;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.model.CategoryList2;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.SessionList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository.EventCalendarRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

import org.json.JSONObject;

public class EventFilterFragment extends StarterFragment {

    private RecyclerView listView;
    private EventCalendarRepository loader;
    /**
     * Starting selected locations; the adapter built from them adds to and removes from this same
     * list.
     */
    private LocationList filters;
    private EventFilterAdapter filterAdapter;
    private CategoryList2 categories;
    private String featureId26;
    private FloatingActionButton filterButton;
    private Button applyButton;
    private View backgroundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Expects arguments carrying "feature_id" and a JSON string under "filter".
        this.featureId26 = args.getString("feature_id");
        JSONObject filterJSON = JsonParser.parse(args.getString("filter"));
        this.filters = new LocationList(JsonParser.getArray(filterJSON, "locations"));
        this.categories = new CategoryList2(JsonParser.getArray(filterJSON, "eventCategories"));
        // The repository is built for this feature id and organisation level, and supplies the
        // sessions whose categories and locations are listed.
        this.loader = new EventCalendarRepository(this.getActivity(), this.featureId26, this.level);
    }

    @Override
    public void setupViews() {
        this.listView = (RecyclerView)this.getView().findViewById(R.id.list);
        this.backgroundView = this.getView().findViewById(R.id.background);
        this.filterButton = (FloatingActionButton)this.getView().findViewById(R.id.filter_btn);
        this.applyButton = (Button)this.getView().findViewById(R.id.apply);
    }

    @Override
    public void setupData() {
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the adapter's current selection lists. After a reset these are the new
                // lists, not this fragment's filters and categories.
                de.greenrobot.event.EventBus.getDefault().post(new EventFilterEvent(filterAdapter.getSelectedCategories(), filterAdapter.getSelectedLocations()));
            }
        });
    }

    @Override
    public void refresh() {
        // Applies theme colours to the background, the floating clear button and its icon, and the
        // apply button.
        this.palette.applyGradient(backgroundView);
        this.filterButton.setColorNormal(this.palette.secondaryColor());
        this.filterButton.setIconDrawable(new BitmapDrawable(this.getResources(), ImageUtils.tintedBitmap(this.getActivity(), R.drawable.floating_clear_filter, this.palette.textOnSecondaryColor())));
        this.palette.applySecondaryButtons(Arrays.asList(applyButton));
    }

    @Override
    protected void bindContent() {
        this.loadFilterData();
    }
    /**
     * The cached flag is not consulted: each result builds a new adapter from the fragment's
     * selection lists and replaces the list's adapter.
     */
    protected void loadFilterData() {
        this.loader.loadAsync(new ActivityBoundCallback<SessionList>(this) {
            @Override
            public void onResult(boolean cached, SessionList items) {
                LinearLayoutManager llm = new LinearLayoutManager(EventFilterFragment.this.getActivity());
                EventFilterFragment.this.filterAdapter = new EventFilterAdapter(EventFilterFragment.this.getActivity(), items, EventFilterFragment.this.level, EventFilterFragment.this.featureId26, EventFilterFragment.this.filters, EventFilterFragment.this.categories);
                EventFilterFragment.this.listView.setLayoutManager(llm);
                EventFilterFragment.this.listView.setHasFixedSize(true);
                EventFilterFragment.this.listView.setAdapter(EventFilterFragment.this.newAdapter(EventFilterFragment.this.filterAdapter));
                // The decoration takes the filter adapter itself so it can ask it for header ids
                // and header views.
                EventFilterFragment.this.listView.addItemDecoration(new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(EventFilterFragment.this.filterAdapter));
                EventFilterFragment.this.filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the selections in the adapter only; nothing is posted until Apply
                        // is tapped.
                        EventFilterFragment.this.filterAdapter.resetFilters();
                    }
                });
                // The progress indicator is hidden only after the list and its handlers are in
                // place.
                EventFilterFragment.this.hideProgress();
            }
        });
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_filter;
    }
}
