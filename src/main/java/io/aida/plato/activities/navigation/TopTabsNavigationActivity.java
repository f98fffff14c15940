/*
 * Home navigation screen that shows each localized feature as a tab, each backed by a fragment in
 * a ViewPager, with an optional ad banner below. setupViews binds the views and setupData builds
 * the tabs from the cached App. routeToLevel either rebuilds everything in place or moves to a
 * different home activity. Changing page resets the old tab's view, highlights the new one and
 * re-runs the parent's throttled syncs. Badge events toggle a badge on the tab whose feature
 * matches the event's id.
 */
package io.aida.plato.activities.navigation;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppConfig;
import io.aida.plato.model.App;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeatureItemList;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.fragments.FeatureFragmentFactory2;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.util.Action;
import io.aida.plato.util.FontUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.List;

public class TopTabsNavigationActivity extends BaseNavigationActivity {
    private ViewPager pager;
    private TabLayout tabLayout;
    private CoverImageView adBanner;
    /**
     * The index of the currently highlighted tab. Page changes use it to restore that tab's normal
     * view.
     */
    private int selectedTab = 0;
    private ArrayList<View> tabViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Main Navigation");
        setContentView(R.layout.navigation_top_tabs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the visible fragment on each resume, but only once the adapter holds fragments.
        TabFragmentAdapter adapter = (TabFragmentAdapter) pager.getAdapter();
        if (adapter.hasFragments()) {
            adapter.getFragment(pager.getCurrentItem()).load();
        }
        refresh();
    }


    @Override
    public void setupViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        adBanner = (CoverImageView) findViewById(R.id.ad_banner);
    }

    @Override
    public void setupData() {
        // Re-reads the App from the store, replacing the snapshot taken in the parent's onCreate.
        appConfig = dataService.current();
        try {
            loadTabs(appConfig);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
        setupAdBanner();
    }

    private void setupAdBanner() {
        // An empty banner string hides the banner view.
        if (!appConfig.getBanner().getBanner().isEmpty()) {
            adBanner.setVisibility(View.VISIBLE);
            adBanner.setCover(appConfig.getBanner().getBanner());
            adBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is read when the banner is tapped, so it follows whatever appConfig
                    // holds at that moment.
                    String url = appConfig.getBanner().getLinkUrl();
                    if (!url.isEmpty()) {
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(externalIntent);
                    }
                }
            });
        } else {
            adBanner.setVisibility(View.GONE);
        }
    }

    private void setupTabs(int focusedIndex) {
        // Features are localized with the current strings, so tab indices line up with the adapter
        // built from the same list.
        FeatureItemList features = appConfig.getLocalizedFeatures(strings);

        for (int index = 0; index < features.size(); index++) {
            setupTabView(features, index);
        }

        // The highlighted view is applied after every tab has received its normal view, so the
        // focused tab ends up highlighted.
        setTabFragment(features, focusedIndex);

        // remove padding of tabs
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        // Child 0 of the TabLayout is the strip holding one view per tab. Each tab's padding is
        // zeroed so the custom views fill the tab.
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            View tab = vg.getChildAt(j);
            tab.setPadding(0, 0, 0, 0);
        }
    }

    private void setTabFragment(FeatureItemList features, int index) {
        // An empty feature list skips highlighting, since there is no tab at index 0.
        if (features.size() > 0) {
            tabLayout.getTabAt(index).setCustomView((View) null);
            tabLayout.getTabAt(index).setCustomView(FeatureFragmentFactory2.createHighlightedNavItemView(this, getLayoutInflater(), features.get(index), palette));
        }
    }

    private void setupTabView(FeatureItemList features, final int index) {
        tabLayout.getTabAt(index).setCustomView((View) null);
        tabLayout.getTabAt(index).setCustomView(FeatureFragmentFactory2.createNavItemView(this, getLayoutInflater(), features.get(index), palette));
        // After a tab's view is reset, its fragment gets onPauseCleanup through
        // SafeExecutor.runSafely. A null fragment list or entry is skipped.
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                List<StarterFragment> fragments = ((TabFragmentAdapter) pager.getAdapter()).getFragments();
                if (fragments != null) {
                    StarterFragment fragment = fragments.get(index);
                    if (fragment != null) {
                        fragment.onPauseCleanup();
                    }
                }
            }
        });
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // Same API 21 status-bar colouring as in ModalActivity, followed by tab background,
        // indicator and font colours from the palette.
        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());
        }

        tabLayout.setBackgroundColor(palette.getBackgroundColor());
        tabLayout.setSelectedTabIndicatorColor(palette.secondaryColor());
        FontUtils.applyTabFont(tabLayout, getAccentFont(), palette.secondaryColor());
    }

    private void loadTabs(App app) {
        setupViewPager(app.getLocalizedFeatures(strings));
    }

    private void setupViewPager(final FeatureItemList features) {

        // The new adapter and its fragments are built before the old adapter is torn down.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), features);

        for (final Feature feature : features) {
            adapter.addFragment(FeatureFragmentFactory2.createFragment(this, level, feature), "");
        }
        int mode = 0;
        // On a rebuild, such as from routeToLevel, the old fragments, tabs and pager views are
        // cleared before the new adapter is attached.
        if (pager.getAdapter() != null) {
            ((TabFragmentAdapter) pager.getAdapter()).clearFragments();
            tabLayout.removeAllTabs();
            pager.setAdapter(null);
            pager.removeAllViews();
        }

        pager.setAdapter(adapter);

        // More than five features uses mode 0 (TabLayout scrollable); otherwise mode 1 (fixed).
        // For example, 6 features scroll, while 5 share the width.
        if (features.size() > 5) {
            mode = 0;
        } else {
            mode = 1;
        }

        tabLayout.setTabMode(mode);
        tabLayout.setupWithViewPager(pager);

        // This has to follow setupWithViewPager, which creates the tabs that setupTabs customises.
        // The selection starts at tab 0.
        setupTabs(0);
        selectedTab = 0;

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Restores the previously selected tab before highlighting the new position, then
                // records that position for the next change.
                setupTabView(features, selectedTab);
                setTabFragment(features, position);
                selectedTab = position;
                // Each page change re-runs the parent's syncs, which still honour their one-minute
                // throttles.
                syncAnalytics();
                syncData();
                registerPushToken();
            }
        });

        // load default fragment
        if (adapter.getFragments().size() > 0) {
            // The first fragment is loaded explicitly, since the page listener only fires on later
            // changes.
            StarterFragment fragment = adapter.getFragments().get(0);
            fragment.load();
        }

        // With zero or one feature, the tab strip is hidden.
        if (features.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void routeToLevel() {
        // When the home activity for level is still this class, the tabs are rebuilt in place from
        // the new appConfig. Otherwise that activity is started and this one finishes.
        if (AppConfig.INSTANCE.getHomeActivity(this, level).equals(this.getClass())) {

            // The theme is reloaded first so that the rebuilt tabs, the colours and the banner use
            // the new palette. The pager then returns to the first page.
            palette.loadTheme();
            loadTabs(appConfig);
            refresh();
            setupAdBanner();
            pager.setCurrentItem(0);
        } else {
            Intent intent = new Intent(this, AppConfig.INSTANCE.getHomeActivity(this, level));
            new IntentBuilder(intent).putParcelable("level", level).apply();
            startActivity(intent);
            finish();
        }
    }

    public void onEvent(ShowBadgeEvent event) {
        FeatureItemList features = appConfig.getLocalizedFeatures(strings);
        // An index of -1 means the id matches no feature, and nothing changes.
        int index = features.indexOf(event.sourceId);
        if (index != -1) {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            if (vg != null) {
                View view = vg.getChildAt(index);
                if (view != null) {
                    // Shows the badge view inside that tab's custom view.
                    view.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onEvent(HideBadgeEvent event) {
        FeatureItemList features = appConfig.getLocalizedFeatures(strings);
        int index = features.indexOf(event.sourceId);
        if (index != -1) {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            if (vg != null) {
                View view = vg.getChildAt(index);
                if (view != null) {
                    // Hides the badge with GONE, mirroring the ShowBadgeEvent handler.
                    view.findViewById(R.id.badge).setVisibility(View.GONE);
                }
            }
        }
    }

}
