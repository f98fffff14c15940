/*
 * Shows events on a month calendar above an agenda list of that month's events, with optional
 * filtering by category and location. onCreate reads the mode and feature id and builds two
 * repositories: HomeItemsRepository serves "my calendar" mode and EventCalendarRepository serves
 * the feature's sessions. bindContent calls loadEvents, showEvents marks event days with dots and
 * picks selectedDate, and updateCalendar reloads the list so renderEvents can rebuild the adapter
 * for that month. The picker writes pendingDate, which only Apply copies into selectedDate, while
 * the arrows shift selectedDate by one month. Filter choices return as an EventFilterEvent over
 * EventBus, registered in onViewCreated and unregistered in onDestroyView.
 */
package io.aida.plato.activities.event_calendars;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.CategoryList2;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.Session;
import io.aida.plato.model.SessionList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository.EventCalendarRepository;
import io.aida.plato.repository2.HomeItemsRepository;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EventCalendarFragment extends StarterFragment {
    private View monthContainer;
    private TextView monthText;
    private FrameLayout filterView;
    private ImageView closeFilterView;
    private CalendarAgendaAdapter adapter;
    private String featureId;
    private FloatingActionButton filterButton;
    /**
     * When true, events come from HomeItemsRepository, the filter button is hidden and
     * onProgressHidden skips its background reload.
     */
    private boolean myCalendarMode;
    /**
     * Current location filter; together with an empty category list it means no filter, which
     * selects the hollow filter icon.
     */
    private LocationList locations = new LocationList();
    /**
     * Drives the month shown, the month label, the agenda contents and the scroll position; moved
     * by Apply, the arrows and showEvents.
     */
    private Date selectedDate = new Date();
    /**
     * Holds the picker's choice until Apply commits it; Cancel leaves it as is, so a later Apply
     * still uses it.
     */
    private Date pendingDate = new Date();
    private RecyclerView recyclerView;
    private CategoryList2 categories = new CategoryList2();
    private View mask;
    private View calendarContainer;
    private MaterialCalendarView calendarView;
    private Button applyButton;
    private Button cancelButton;
    private ImageView prevMonth;
    private ImageView nextMonth;
    /**
     * Last list from the background loadAll, compared against each new result so an unchanged list
     * does not trigger a reload.
     */
    private EventList events = new EventList();
    /**
     * Stays null when no feature id was given; every use checks for null and then behaves as if
     * times are shown.
     */
    private EventCalendarSettings settings;
    private EventCalendarRepository eventsFetcher;
    private HomeItemsRepository eventListFetcher;
    /**
     * Created only when times are shown, and removed before each rebuild so decorations do not
     * stack.
     */
    private ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration stickyDecoration;
    /**
     * Replaced on every updateCalendar call and attached to the list in renderEvents.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // The fragment must be created with an arguments bundle; both keys are read from it here.
        myCalendarMode = arguments.getBoolean("my_calendar_mode", false);
        featureId = arguments.getString("feature_id");
        eventsFetcher = new EventCalendarRepository(getActivity(), featureId, level);
        eventListFetcher = new HomeItemsRepository(getActivity(), level);

        if (StringUtils.isNotEmpty(featureId)) {
            // Settings are only read when a feature id is present; the feature must exist in the
            // current organisation for getConfig to be reached.
            settings = new EventCalendarSettings(new OrganisationService(getActivity(), level).current().getFeatureById(featureId).getConfig());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_calendar;
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        filterView = (FrameLayout) getView().findViewById(R.id.filter_view);
        closeFilterView = (ImageView) getView().findViewById(R.id.close_view_pager);
        palette.applyGradient(getView());
        mask = getView().findViewById(R.id.mask);
        monthContainer = getView().findViewById(R.id.month_container);
        monthText = (TextView) getView().findViewById(R.id.month_text);
        filterButton = (FloatingActionButton) getView().findViewById(R.id.filter_btn);
        calendarView = (MaterialCalendarView) getView().findViewById(R.id.calendar);
        calendarContainer = getView().findViewById(R.id.calendar_container);
        cancelButton = (Button) getView().findViewById(R.id.calendar_cancel);
        applyButton = (Button) getView().findViewById(R.id.calendar_apply);
        prevMonth = (ImageView) getView().findViewById(R.id.prev_month);
        nextMonth = (ImageView) getView().findViewById(R.id.next_month);

        // Shared setup for the agenda RecyclerView before any adapter is attached.
        RecyclerUtils.configure(recyclerView);

        // In "my calendar" mode filtering is not offered, so the button is removed from layout.
        if (myCalendarMode) {
            filterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupData() {
        // Opens the filter overlay, which is closed again by the close icon or by an incoming
        // EventFilterEvent.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }

            private void showFilter() {
                filterView.setVisibility(View.VISIBLE);
                closeFilterView.setVisibility(View.VISIBLE);
                mask.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.GONE);
                FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
                StarterFragment fragment = buildFilterFragment();
                // The filter fragment replaces whatever was in the filter container, then is
                // loaded immediately after the commit call.
                fragmentManager.replace(R.id.filter_view, fragment).commit();
                fragment.load();

                // Keeps the close icon above the filter fragment's views so it can still be
                // tapped.
                closeFilterView.bringToFront();

                closeFilterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideFilter();
                    }
                });
            }

            private StarterFragment buildFilterFragment() {
                // Current categories and locations are serialised into JSON under eventCategories
                // and locations and passed as the "filter" argument, so the filter screen opens
                // with the present selection.
                String filters = new JsonBuilder().put("eventCategories", JsonParser.parseArray(categories.toString()))
                        .put("locations", JsonParser.parseArray(locations.toString())).build().toString();

                StarterFragment fragment = new EventFilterFragment();
                Bundle args = new Bundle();
                args.putParcelable("level", level);
                args.putString("feature_id", featureId);
                args.putString("filter", filters);
                fragment.setArguments(args);
                return fragment;
            }
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Tapping a day only records it; nothing reloads until Apply.
                pendingDate = date.getDate();
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Paging the picker to another month also counts as a choice, so Apply uses the
                // month shown even when no day was tapped.
                pendingDate = date.getDate();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the picked date, then fades the picker out and rebuilds the agenda for
                // it.
                selectedDate = pendingDate;
                com.easyandroidanimations.library.FadeOutAnimation slideUp = new com.easyandroidanimations.library.FadeOutAnimation(calendarContainer);
                slideUp.setDuration(150L).animate();
                updateCalendar();
                mask.setVisibility(View.GONE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the picker and mask; selectedDate and the list are untouched.
                com.easyandroidanimations.library.FadeOutAnimation slideUp = new com.easyandroidanimations.library.FadeOutAnimation(calendarContainer);
                slideUp.setDuration(150L).animate();
                mask.setVisibility(View.GONE);
            }
        });

        // Tapping the month label shows the picker with a fade and dims the content behind it.
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.easyandroidanimations.library.FadeInAnimation slideDown = new com.easyandroidanimations.library.FadeInAnimation(calendarContainer);
                slideDown.setDuration(150L).animate();
                mask.setVisibility(View.VISIBLE);
            }
        });

        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add clamps the day to the new month's length: the 31st going back from
                // March lands on the last day of February, and December going forward rolls into
                // January of the next year.
                Calendar calendar = CalendarDay.from(selectedDate).getCalendar();
                calendar.add(Calendar.MONTH, -1);
                selectedDate = CalendarDay.from(calendar).getDate();
                updateCalendar();
            }
        });


        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = CalendarDay.from(selectedDate).getCalendar();
                // Same clamping as the previous-month arrow, moving forward one month before the
                // agenda is rebuilt.
                calendar.add(Calendar.MONTH, 1);
                selectedDate = CalendarDay.from(calendar).getDate();
                updateCalendar();
            }
        });
    }

    /**
     * Restores the state from before showFilter; the filter fragment stays in its container, only
     * hidden.
     */
    private void hideFilter() {
        filterView.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
        closeFilterView.setVisibility(View.GONE);
        filterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        // A filled icon marks that a category or location filter is active, a hollow one that none
        // is.
        filterButton.setColorNormal(palette.secondaryColor());
        if (categories.isEmpty() && locations.isEmpty()) {
            filterButton.setIconDrawable(new BitmapDrawable(ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_filter, palette.textOnSecondaryColor())));
        } else {
            filterButton.setIconDrawable(new BitmapDrawable(ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_filter_filled, palette.textOnSecondaryColor())));
        }

        palette.applyPrimaryColor(monthContainer);
        monthText.setTextColor(palette.secondaryColor());
        calendarContainer.setBackgroundColor(palette.getBackgroundColor());
        applyButton.setBackgroundColor(palette.getBackgroundColor());
        cancelButton.setBackgroundColor(palette.getBackgroundColor());
        applyButton.setTextColor(palette.secondaryColor());
        cancelButton.setTextColor(palette.textOnBgColor());
        // The selection circle reuses the calendar's arrow colour at 30% opacity.
        calendarView.setSelectionColor(ImageUtils.withAlpha(calendarView.getArrowColor(), 0.3f));
        prevMonth.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.previous_black, palette.textOnBgColor()));
        nextMonth.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.next_black, palette.textOnBgColor()));
        closeFilterView.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.close_filled, palette.textOnCardColor()));

        // With show_time turned off the month header is hidden; nothing here shows it again.
        if (settings != null && !settings.showTime()) {
            monthContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressHidden() {
        // Background refresh: only the sessions feed reloads, and only a result that differs from
        // the cached list triggers loadEvents.
        if (!myCalendarMode) {
            eventsFetcher.loadAll(new ResultCallback<SessionList>() {
                @Override
                public void onResult(boolean success, SessionList eventList) {
                    // The callback may arrive after the fragment is detached, so results are
                    // dropped unless it is still attached.
                    if (success && isAttached()) {
                        try {
                            if (!events.equals(eventList)) {
                                events = eventList;
                                loadEvents();
                            }
                        } catch (IllegalStateException e) {
                            // An IllegalStateException thrown while reloading is reported to
                            // Crashlytics instead of crashing the screen.
                            Crashlytics.logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives posted updates over EventBus; an "Event" payload is parsed into a Session and
     * swapped into the adapter, which is null until the first render.
     */
    public void onEvent(PostEvent event) {
        if (event.type.equals("Event")) {
            Session session = new Session(JsonParser.parse(event.data));
            if (adapter != null) {
                adapter.replaceItem(session);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lets both onEvent methods receive PostEvent and EventFilterEvent until
        // onDestroyView unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Result of the filter screen: stores the new lists, updates the icon, re-filters the live
     * adapter and closes the overlay.
     */
    public void onEvent(EventFilterEvent event) {
        categories = event.categories;
        locations = event.locations;
        if (event.locations.isEmpty() && event.categories.isEmpty()) {
            filterButton.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_filter, palette.textOnSecondaryColor())));
        } else {
            filterButton.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_filter_filled, palette.textOnSecondaryColor())));
        }
        if (adapter != null) {
            adapter.updateFilters(locations, categories);
        }
        hideFilter();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is destroyed stops bus events from touching released
        // views.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void bindContent() {
        loadEvents();
    }

    /**
     * The one-element array carries the callback's result into showEvents; after showing, the
     * progress indicator is hidden in either mode.
     */
    private void loadEvents() {
        final EventList[] holder = new EventList[1];
        if (myCalendarMode) {
            eventListFetcher.loadItems(new ResultCallback<EventList>() {
                @Override
                public void onResult(boolean success, EventList eventList) {
                    holder[0] = eventList;
                    showEvents(holder[0]);
                    hideProgress();
                }
            });
        } else {
            eventsFetcher.loadAsync(new ActivityBoundCallback<SessionList>(this) {
                @Override
                public void onResult(boolean success, SessionList eventList) {
                    holder[0] = eventList;
                    showEvents(holder[0]);
                    hideProgress();
                }
            });
        }
    }

    private void showEvents(final EventList eventList) {
        // Old decorators are cleared first so dots from a previous list do not remain.
        calendarView.removeDecorators();
        calendarView.addDecorator(new DayViewDecorator() {

            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // A day gets a dot, radius 5 in the secondary colour, when the list has an event
                // on it.
                return eventList.hasDate(day.getDate());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(5.0f, palette.secondaryColor()));
            }
        });
        // The list chooses which date the calendar opens on; updateCalendar then shows that month.
        selectedDate = eventList.getNextDate();
        updateCalendar();
    }

    private void updateCalendar() {
        // The formatted text, abbreviated month, " - " and full year, is both the label and the
        // key given to filterByMonth, so both always use the same format.
        final SimpleDateFormat format = new SimpleDateFormat("MMM - y");
        // Selecting the date and making it the current date pages the calendar to its month.
        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);
        layoutManager = new LinearLayoutManager(getActivity());
        final EventList[] holder = new EventList[1];
        // The list is fetched again on every call rather than reused from showEvents, and the
        // result goes to renderEvents.
        if (myCalendarMode) {
            eventListFetcher.loadItems(new ResultCallback<EventList>() {
                @Override
                public void onResult(boolean success, EventList eventList) {
                    holder[0] = eventList;
                    renderEvents(format, holder[0]);
                    hideProgress();
                }
            });

        } else {
            eventsFetcher.loadAsync(new ActivityBoundCallback<SessionList>(this) {
                @Override
                public void onResult(boolean success, SessionList eventList) {
                    holder[0] = eventList;
                    renderEvents(format, holder[0]);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Rebuilds the agenda from scratch: keeps the month's events, sets the label, drops old
     * decorations and views, then attaches a new adapter carrying the current filters and mode.
     */
    private void renderEvents(SimpleDateFormat format, EventList eventList) {
        EventList filteredEvents = eventList.filterByMonth(format.format(selectedDate));
        monthText.setText(format.format(selectedDate));
        recyclerView.removeItemDecoration(stickyDecoration);
        recyclerView.removeAllViews();

        adapter = new CalendarAgendaAdapter(getActivity(), filteredEvents, level, featureId, locations, categories, myCalendarMode);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter goes through newAdapter before attaching, while the sticky header decoration
        // below uses the unwrapped adapter.
        recyclerView.setAdapter(newAdapter(adapter));

        // Sticky headers appear when there are no settings or show_time is on.
        if (settings == null || settings.showTime()) {
            stickyDecoration = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter);
            recyclerView.addItemDecoration(stickyDecoration);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Scrolls to the first event on the selected day, by its index in the month list; with no
        // event that day the list stays at the top.
        EventList eventDateList = filteredEvents.filterByDate(selectedDate);
        if (eventDateList.size() > 0) {
            int position = filteredEvents.indexOf((Event) eventDateList.get(0));
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Pull-to-refresh runs the same background reload as onProgressHidden.
     */
    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        onProgressHidden();
    }
}
