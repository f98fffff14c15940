/*
 * Filter screen that lists tracks and locations in a list with sticky headers and posts the user's
 * choice on the default EventBus as a SessionFilterSelection. The tracks and locations already
 * chosen arrive as a "filter" JSON argument. Sessions load asynchronously from SessionRepository,
 * and the filter adapter, the list and the clear button are set up only when that load returns.
 * setupViews binds the views that setupData, refresh and setupFilters then use.
 */
package io.aida.plato.activities.agenda;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.SessionData;
import io.aida.plato.model.TagList2;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.organisation.R;

import java.util.Arrays;

import org.json.JSONObject;

public class SessionsFilterFragment extends StarterFragment{

    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.background)
    View background;
    @BindView(R.id.filter_btn)
    FloatingActionButton filterBtn;
    @BindView(R.id.apply)
    Button apply;

    private SessionRepository presenter;
    private String featureId6;
    private TagList2 tracks;
    private LocationList locations;
    private SessionFilterAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        featureId6 = bundle.getString("feature_id");
        // The filter argument is a JSON object holding "tracks" and "locations" arrays.
        JSONObject filterData = JsonParser.parse(bundle.getString("filter"));
        tracks = new TagList2(JsonParser.getArray(filterData, "tracks"));
        locations = new LocationList(JsonParser.getArray(filterData,"locations"));
        // The repository is scoped to this feature and level.
        presenter = new SessionRepository(getActivity(), featureId6, level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.session_filter;
    }

    @Override
    public void setupViews() {
        // Binds against the fragment's root view.
        ButterKnife.bind(this, getView());
    }

    @Override
    public void setupData() {
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choices are read from the filter adapter when Apply is tapped, so they
                // reflect the latest state.
                de.greenrobot.event.EventBus.getDefault().post(new SessionFilterSelection(adapter.getFilterTracks(), adapter.getFilterLocations()));
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(background);
        filterBtn.setColorNormal(palette.secondaryColor());
        // The clear-filter icon is tinted with the text-on-secondary colour to stand out on the
        // secondary-coloured button.
        BitmapDrawable deleteIcon = new BitmapDrawable(getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_clear_filter, palette.textOnSecondaryColor()));
        filterBtn.setIconDrawable(deleteIcon);
        palette.applySecondaryButtons(Arrays.asList(apply));
    }

    @Override
    protected void bindContent() {
        setupFilters();
    }

    private void setupFilters() {
        // The Apply label is set before loading starts.
        apply.setText(strings.getString("agenda_filter.labels.apply"));
        presenter.loadAsync(new ActivityBoundCallback<SessionData>(this){
            @Override
            public void onResult(boolean success, SessionData sessions) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // The adapter gets the loaded sessions plus the tracks and locations already
                // chosen.
                adapter = new SessionFilterAdapter(getActivity(), sessions, level, featureId6, tracks, locations);
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                // The same adapter also drives the sticky headers below, while the list receives
                // it through newAdapter.
                list.setAdapter(newAdapter(adapter));
                list.addItemDecoration(new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter));
                // Wired only here, once an adapter exists for resetFilters to clear.
                filterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.resetFilters();
                    }
                });
                // Progress is hidden only after the list is ready.
                hideProgress();
            }
        });
    }

    @Override
    public void onProgressHidden() {

    }
}
