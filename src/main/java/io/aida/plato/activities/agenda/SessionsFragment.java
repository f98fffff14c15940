/*
 * Lists agenda sessions, optionally narrowed to one date and, for logged-in users, to sessions
 * whose RSVP is attending, then hands track, location and search filters to SessionsAdapter.
 * Filter choices and search text arrive as EventBus events while the view exists, and a PostEvent
 * replaces a single session in place. loadSessions rebuilds the adapter from SessionRepository
 * data; onProgressHidden triggers it again only when freshly fetched data differs. The filter
 * button opens SessionsFilterFragment in a child container, passing the current selection as JSON.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.model.EventList;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.Rsvp2;
import io.aida.plato.model.Session2;
import io.aida.plato.model.SessionData;
import io.aida.plato.model.TagList2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.SessionRsvpRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonBuilder;

import java.util.Date;

/**
 * Displays a list of sessions for the the given date
 */
public class SessionsFragment extends StarterFragment {
    /**
     * The date of the sessions
     */
    private Date date;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private String featureId7;
    private SessionRepository sessionLoader;
    private EventList<Session2> sessions;
    /**
     * Unfiltered result of the last load, used by onProgressHidden to decide whether a reload is
     * needed.
     */
    private SessionData loadedSessions;
    private View loadingContainer;
    private SessionsAdapter adapter;
    /**
     * Set from the "my_sessions" argument; when true and the user is logged in, only sessions with
     * an attending RSVP are kept.
     */
    private boolean showMySessions = false;
    private TagList2 selectedTracks = new TagList2();
    private LocationList selectedLocations = new LocationList();
    /**
     * Current search query; empty means no text filter.
     */
    private String searchText = "";
    private View filterView;
    private AgendaSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        featureId7 = bundle.getString("feature_id");
        String dateString = bundle.getString("date");
        // Without a "date" argument, date stays null and sessions of all dates are shown.
        if (dateString != null) {
            date = DateUtils.parseIsoDateTime(dateString);
        }
        showMySessions = bundle.getBoolean("my_sessions", false);
        sessionLoader = new SessionRepository(getActivity(), featureId7, level);
        // Search availability comes from this feature's config in the current organisation.
        settings = new AgendaSettings(new OrganisationService(getActivity(), level).current().getFeatureById(featureId7).getConfig());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the onEvent handlers run only
        // while the view exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Posted when the filter screen applies a selection; stores it, refilters the adapter and
     * hides the filter overlay.
     */
    public void onEvent(SessionFilterSelection selection) {
        this.selectedTracks = selection.tracks;
        this.selectedLocations = selection.locations;
        refreshAdapter();
        filterView.setVisibility(View.GONE);
    }


    public void onEvent(PostEvent postEvent){
        // Only posts of type "Session" carry session JSON; the adapter swaps that one item when it
        // exists.
        if (postEvent.type.equals("Session")){
            final Session2 session = new Session2(JsonParser.parse(postEvent.data));
            if (adapter!= null) {
                adapter.replaceItem(session);
            }
        }
    }

    /**
     * Search text arrives as a Label posted by this fragment's own search listener through the
     * bus.
     */
    public void onEvent(Label label){
        this.searchText = label.value;
        refreshAdapter();
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Configure the layout after loading is completed
     */
    @Override
    public void onProgressHidden() {
        // Adapter and layout manager are reset before the background fetch.
        RecyclerUtils.reset(adapter, layoutManager);
        sessionLoader.loadAll(new ResultCallback<SessionData>() {
            @Override
            public void onResult(boolean success, SessionData result) {
                // reload only when the fetched sessions differ from those last loaded
                if (success && isAttached() && !result.equals(loadedSessions)) {
                    loadSessions();
                }
            }
        });
    }


    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        loadingContainer = getView().findViewById(R.id.loading_container);
        // The loading container starts hidden.
        loadingContainer.setVisibility(View.GONE);
        filterView = getView().findViewById(R.id.filter_view);
        RecyclerUtils.configure(recyclerView);
    }

    @Override
    public void setupData() {
        getView().findViewById(R.id.filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarterFragment fragment = new SessionsFilterFragment();
                Bundle args = new Bundle();
                args.putParcelable("level", level);
                args.putString("feature_id", featureId7);
                // Current selections are sent as JSON arrays built from the lists' string forms,
                // so the filter screen opens with them pre-ticked.
                args.putString("filter", new JsonBuilder().put("tracks", JsonParser.parseArray(selectedTracks.toString()))
                        .put("locations", JsonParser.parseArray(selectedLocations.toString())).build().toString());
                fragment.setArguments(args);
                // The filter overlay is shown before the child fragment is placed into it and
                // loaded.
                filterView.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.filter_view, fragment).commit();
                fragment.load();
            }
        });
        // With search disabled the search box is hidden and setup stops here, so no search
        // listener is attached.
        if (!settings.isSearchEnabled()) {
            getView().findViewById(R.id.edit_container).setVisibility(View.GONE);
            return;
        }
        new SearchController().setup(getActivity(), getView(), palette, false, null, new SearchListener() {
            @Override
            protected void onSearchClosed() {
                // Closing search clears the query, which removes the text filter.
                onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String query) {
                // The query goes through the event bus and comes back through onEvent(Label)
                // rather than updating the adapter directly.
                de.greenrobot.event.EventBus.getDefault().post(new Label(query));
            }

            @Override
            protected void onSearchOpened() {
            }
        });
    }

    private void loadSessions() {
        sessionLoader.loadAsync(new ActivityBoundCallback<SessionData>(this) {
            @Override
            public void onResult(boolean success, SessionData result) {
                // The raw result is kept for comparison; sessions is then narrowed by date and
                // RSVP below.
                loadedSessions = result;
                sessions = result;
                layoutManager = new LinearLayoutManager(getActivity());

                if (date != null) {
                    sessions = sessions.filterByDate(date);
                }

                // The RSVP filter runs only for logged-in users; otherwise showMySessions has no
                // effect.
                LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        if (showMySessions){
                            SessionRsvpRepository sessionRsvpLoader = new SessionRsvpRepository(getActivity(), featureId7, level);
                            SessionData filtered = new SessionData();
                            for (Session2 session : sessions) {
                                Rsvp2 rsvp = sessionRsvpLoader.getItem(session.getIdentity());
                                // Sessions without an RSVP, or whose RSVP is not attending, are
                                // dropped.
                                if (rsvp != null && rsvp.isAttending()) {
                                    filtered.add(session);
                                }
                            }
                            sessions = filtered;
                        }
                    }
                });

                adapter = new SessionsAdapter(getActivity(), sessions, level, featureId7);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
                // Filters chosen before the adapter existed are applied right after it is created,
                // since refreshAdapter skips them while the adapter is null.
                adapter.updateFilters(selectedTracks, selectedLocations, searchText);
                hideProgress();
            }
        });
    }



    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    public void refreshAdapter(){
        // Filter or search events that arrive before the first load are only stored; loadSessions
        // applies them later.
        if (adapter != null){
            adapter.updateFilters(selectedTracks, selectedLocations, searchText);
        }
    }

    @Override
    protected void bindContent() {
        loadSessions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sessions;
    }

}
