package io.aida.plato.activities.event_calendars;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.t;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.b_2;
import com.prolificinteractive.materialcalendarview.j_2;
import com.prolificinteractive.materialcalendarview.k_2;
import com.prolificinteractive.materialcalendarview.p;
import com.prolificinteractive.materialcalendarview.q;
import com.prolificinteractive.materialcalendarview.b.a_2;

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
import io.aida.plato.repository2.EventsFetcher;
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
    private boolean myCalendarMode;
    private LocationList locations = new LocationList();
    private Date selectedDate = new Date();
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
    private EventList events = new EventList();
    private EventCalendarSettings settings;
    private EventsFetcher eventsFetcher;
    private HomeItemsRepository eventListFetcher;
    private b.a.a.a.a.b_2 stickyDecoration;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        myCalendarMode = arguments.getBoolean("my_calendar_mode", false);
        featureId = arguments.getString("feature_id");
        eventsFetcher = new EventsFetcher(getActivity(), featureId, level);
        eventListFetcher = new HomeItemsRepository(getActivity(), level);

        if (StringUtils.isPresent(featureId)) {
            settings = new EventCalendarSettings(new OrganisationService(getActivity(), level).getOrganisation().getFeature(featureId).getSettings());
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
        palette.applyBackground(getView());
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

        RecyclerUtils.setup(recyclerView);

        if (myCalendarMode) {
            filterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupData() {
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
                t fragmentManager = getActivity().getSupportFragmentManager().a();
                StarterFragment fragment = buildFilterFragment();
                fragmentManager.b(R.id.filter_view, fragment).c();
                fragment.load();

                closeFilterView.bringToFront();

                closeFilterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideFilter();
                    }
                });
            }

            private StarterFragment buildFilterFragment() {
                String filters = new JsonBuilder().put("eventCategories", categories.toString())
                        .put("locations", locations.toString()).build().toString();

                StarterFragment fragment = new EventFilterFragment();
                Bundle args = new Bundle();
                args.putParcelable("level", level);
                args.putString("feature_id", featureId);
                args.putString("filter", filters);
                fragment.setArguments(args);
                return fragment;
            }
        });

        calendarView.setOnDateChangedListener(new p() {
            @Override
            public void a(MaterialCalendarView widget, b_2 date, boolean selected) {
                pendingDate = date.e();
            }
        });

        calendarView.setOnMonthChangedListener(new q() {
            @Override
            public void a(MaterialCalendarView widget, b_2 date) {
                pendingDate = date.e();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = pendingDate;
                com.b.a.d_2 slideUp = new com.b.a.d_2(calendarContainer);
                slideUp.a(150L).a();
                updateCalendar();
                mask.setVisibility(View.GONE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.b.a.d_2 slideUp = new com.b.a.d_2(calendarContainer);
                slideUp.a(150L).a();
                mask.setVisibility(View.GONE);
            }
        });

        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.b.a.c_2 slideDown = new com.b.a.c_2(calendarContainer);
                slideDown.a(150L).a();
                mask.setVisibility(View.VISIBLE);
            }
        });

        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = b_2.a(selectedDate).f();
                calendar.add(Calendar.MONTH, -1);
                selectedDate = b_2.a(calendar).e();
                updateCalendar();
            }
        });


        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = b_2.a(selectedDate).f();
                calendar.add(Calendar.MONTH, 1);
                selectedDate = b_2.a(calendar).e();
                updateCalendar();
            }
        });
    }

    private void hideFilter() {
        filterView.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
        closeFilterView.setVisibility(View.GONE);
        filterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        filterButton.setColorNormal(palette.getAccentColor());
        if (categories.isEmpty() && locations.isEmpty()) {
            filterButton.setIconDrawable(new BitmapDrawable(ImageUtils.getTintedBitmap(getActivity(), R.drawable.floating_filter, palette.getAccentContrastColor())));
        } else {
            filterButton.setIconDrawable(new BitmapDrawable(ImageUtils.getTintedBitmap(getActivity(), R.drawable.floating_filter_filled, palette.getAccentContrastColor())));
        }

        palette.styleHeader(monthContainer);
        monthText.setTextColor(palette.getAccentColor());
        calendarContainer.setBackgroundColor(palette.getBackgroundColor());
        applyButton.setBackgroundColor(palette.getBackgroundColor());
        cancelButton.setBackgroundColor(palette.getBackgroundColor());
        applyButton.setTextColor(palette.getAccentColor());
        cancelButton.setTextColor(palette.getTextColor());
        calendarView.setSelectionColor(ImageUtils.withAlpha(calendarView.getArrowColor(), 0.3f));
        prevMonth.setImageBitmap(ImageUtils.getTintedBitmap(getActivity(), R.drawable.previous_black, palette.getTextColor()));
        nextMonth.setImageBitmap(ImageUtils.getTintedBitmap(getActivity(), R.drawable.next_black, palette.getTextColor()));
        closeFilterView.setImageBitmap(ImageUtils.getTintedBitmap(getActivity(), R.drawable.close_filled, palette.getIconColor()));

        if (settings != null && !settings.showTime()) {
            monthContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressHidden() {
        if (!myCalendarMode) {
            eventsFetcher.fetchLatest(new ResultCallback<SessionList>() {
                @Override
                public void onResult(boolean success, SessionList eventList) {
                    if (success && isAttached()) {
                        try {
                            if (!events.equals(eventList)) {
                                events = eventList;
                                loadEvents();
                            }
                        } catch (IllegalStateException e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            });
        }
    }

    public void onEvent(PostEvent event) {
        if (event.type.equals("Event")) {
            Session session = new Session(JsonParser.parse(event.data));
            if (adapter != null) {
                adapter.updateItem(session);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        de.a.a.c_2.a().a(this);
    }

    public void onEvent(EventFilterEvent event) {
        categories = event.categories;
        locations = event.locations;
        if (event.locations.isEmpty() && event.categories.isEmpty()) {
            filterButton.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(getActivity(), R.drawable.floating_filter, palette.getAccentContrastColor())));
        } else {
            filterButton.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(getActivity(), R.drawable.floating_filter_filled, palette.getAccentContrastColor())));
        }
        adapter.setFilter(locations, categories);
        hideFilter();
    }

    @Override
    public void onDestroyView() {
        de.a.a.c_2.a().b(this);
        super.onDestroyView();
    }

    @Override
    protected void bindContent() {
        loadEvents();
    }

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
            eventsFetcher.fetch(new ActivityBoundCallback<SessionList>(this) {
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
        calendarView.b();
        calendarView.a(new j_2() {

            @Override
            public boolean a(b_2 day) {
                return eventList.hasDate(day.e());
            }

            @Override
            public void a(k_2 view) {
                view.a(new a_2(5.0f, palette.getAccentColor()));
            }
        });
        selectedDate = eventList.getNextDate();
        updateCalendar();
    }

    private void updateCalendar() {
        final SimpleDateFormat format = new SimpleDateFormat("MMM - y");
        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);
        layoutManager = new LinearLayoutManager(getActivity());
        final EventList[] holder = new EventList[1];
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
            eventsFetcher.fetch(new ActivityBoundCallback<SessionList>(this) {
                @Override
                public void onResult(boolean success, SessionList eventList) {
                    holder[0] = eventList;
                    renderEvents(format, holder[0]);
                    hideProgress();
                }
            });
        }
    }

    private void renderEvents(SimpleDateFormat format, EventList eventList) {
        EventList filteredEvents = eventList.filterByMonth(format.format(selectedDate));
        monthText.setText(format.format(selectedDate));
        recyclerView.b(stickyDecoration);
        recyclerView.removeAllViews();

        adapter = new CalendarAgendaAdapter(getActivity(), filteredEvents, level, featureId, locations, categories, myCalendarMode);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(newAdapter(adapter));

        if (settings == null || settings.showTime()) {
            stickyDecoration = new b.a.a.a.a.b_2(adapter);
            recyclerView.a(stickyDecoration);
        }

        if (adapter != null) {
            adapter.refreshItems();
        }

        EventList eventDateList = filteredEvents.filterByDate(selectedDate);
        if (eventDateList.size() > 0) {
            int position = filteredEvents.positionOf((Event) eventDateList.get(0));
            recyclerView.a(position);
        }
    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        onProgressHidden();
    }
}
