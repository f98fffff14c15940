/*
 * Lists the users who RSVP'd to one event, with search filtering and loading and retry overlays.
 * bindContent first builds the list from the empty starting list and hides the progress indicator.
 * onProgressHidden, and pull-to-refresh through onRefresh, reset the list position and call
 * loadRsvps. loadRsvps shows the loading overlay, fetches the RSVPs for the event identity through
 * CalendarRepository, and rebuilds the list only when the result differs. A failure shows the
 * retry overlay, whose button runs loadRsvps again, and search queries go to the adapter currently
 * in use.
 */
package io.aida.plato.activities.event_calendars;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.connects.UserCardAdapter;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.Session;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.CalendarRepository;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EventRsvpsFragment extends StarterFragment {

    private CalendarRepository rsvpLoader;
    private Session eventModel;
    /**
     * It starts empty, so the first bindContent shows an empty list before any fetch.
     */
    private UserList rsvps = new UserList();
    private RecyclerView rsvpList;
    private UserCardAdapter rsvpAdapter;
    private LinearLayoutManager layoutManager;
    protected View loadingOverlay;
    private View loadingContainer;
    private TextView loadingText;
    private ProgressWheel progressWheel4;
    private View retryOverlay;
    private View retryContainer;
    private TextView retryText;
    private Button retryButton;
    private SearchController searchHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.event_rsvps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String featureId = args.getString("feature_id");
        String event = args.getString("event");
        eventModel = new Session(JsonParser.parse(event));
        rsvpLoader = new CalendarRepository(getActivity(), featureId, level);
    }

    @Override
    public void onProgressHidden() {
        RecyclerUtils.reset(rsvpAdapter, layoutManager);
        // The position is reset before the fresh fetch starts.
        loadRsvps();
    }

    private void loadRsvps() {
        // The retry overlay is hidden before the loading overlay shows, so at most one overlay is
        // visible at a time.
        retryOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressWheel4.spin();
        rsvpLoader.fetchRsvps(eventModel.getIdentity(), new ResultCallback<UserList>() {
            @Override
            public void onResult(boolean success, UserList result) {
                // Success while attached hides the loading overlay, whether or not the data
                // changed. Failure while attached swaps it for the retry overlay. After detach, no
                // view is touched.
                if (success && isAttached()) {
                    // The list is rebuilt only when the fetched users differ from those shown,
                    // which avoids replacing the adapter for an unchanged result.
                    if (!rsvps.equals(result)) {
                        rsvps = result;
                        setupList();
                    }
                    loadingOverlay.setVisibility(View.GONE);
                } else if (isAttached()) {
                    loadingOverlay.setVisibility(View.GONE);
                    retryOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setupViews() {
        rsvpList = (RecyclerView) getView().findViewById(R.id.list);
        loadingOverlay = getView().findViewById(R.id.loading_overlay);
        retryOverlay = getView().findViewById(R.id.retry_overlay);
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingText = (TextView) getView().findViewById(R.id.loading_text);
        retryContainer = getView().findViewById(R.id.retry_container);
        retryText = (TextView) getView().findViewById(R.id.retry_text);
        retryButton = (Button) getView().findViewById(R.id.retry);

        // Both overlays start hidden, and loadRsvps decides which one to show.
        loadingOverlay.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);

        progressWheel4 = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
        RecyclerUtils.configure(rsvpList);
        ViewGroup appBarLayout = (ViewGroup) getView().findViewById(R.id.appbarlayout);
        AppBarHelper.setup(appBarLayout);
    }

    @Override
    public void setupData() {
        searchHelper = new SearchController();
        searchHelper.setup(
                getActivity(),
                getView(),
                palette,
                false,
                null,
                new SearchListener() {
                    @Override
                    protected void onSearchClosed() {
                        // Closing the search is handled as an empty query, passed to the adapter's
                        // filter.
                        onQueryChanged("");
                    }

                    @Override
                    protected void onQueryChanged(String query) {
                        // The adapter is null until setupList first runs, so a query that arrives
                        // earlier is dropped.
                        if (rsvpAdapter != null) {
                            rsvpAdapter.filter(query);
                        }
                    }

                    @Override
                    protected void onSearchOpened() {
                    }
                }
        );

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the same fetch, which puts the loading overlay back in place of
                // the retry overlay.
                loadRsvps();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());

        palette.applyCardAndTexts(
                retryContainer, Arrays.asList(new TextView[]{retryText}), new ArrayList<>()
        );

        palette.applyCardAndTexts(
                loadingContainer, Arrays.asList(new TextView[]{loadingText}), new ArrayList<>()
        );

        progressWheel4.setBarColor(palette.textOnCardColor());
    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // Pull-to-refresh takes the same reset-and-fetch path as when the progress indicator is
        // hidden.
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        // The list is built from the current rsvps, which is the empty list on the first bind,
        // before the progress indicator is hidden.
        setupList();
        hideProgress();
    }

    private void setupList() {
        // Each call makes a new layout manager and adapter. The search listener filters whichever
        // adapter this field holds at the time.
        layoutManager = new LinearLayoutManager(getActivity());
        rsvpAdapter = new UserCardAdapter(getActivity(), rsvps, level, null);
        rsvpList.setLayoutManager(layoutManager);
        rsvpList.setHasFixedSize(true);
        rsvpList.setAdapter(newAdapter(rsvpAdapter));
    }
}
