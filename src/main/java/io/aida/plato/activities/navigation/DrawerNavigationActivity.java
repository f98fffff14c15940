/*
 * Shows the current level's features in a side drawer: each feature becomes a list row, and
 * picking a row shows that feature's fragment in the content frame and closes the drawer.
 * Fragments are created once per feature id and kept in fragmentCache. Switching hides every
 * cached fragment and then shows or adds the chosen one, so earlier fragments stay alive.
 * setupData and refresh rely on the views and icons that setupViews looks up. routeToLevel either
 * rebuilds the drawer in place for a new level or hands over to a different home activity.
 */
package io.aida.plato.activities.navigation;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.fragments.FeatureFragmentFactory2;
import io.aida.plato.components.fragments.NavItemAdapter;
import io.aida.plato.model.App;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeatureItemList;
import io.aida.plato.model.NavItem;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DrawerNavigationActivity extends BaseNavigationActivity {

    private DrawerLayout drawerLayout;
    private RelativeLayout drawerView;
    private ListView navList;
    private RelativeLayout toolbar;
    private TextView titleView;
    private ImageView leftButton;
    private ImageView rightButton;
    private CoverImageView adBanner;
    private Bitmap menuIcon;
    private Bitmap backIcon;

    /**
     * Fragment Container
     */
    private HashMap<String, StarterFragment>  fragmentCache = new HashMap<String, StarterFragment>();

    /**
     * The fragment now on screen. It stays null until the first delayed selection runs, and
     * becomes null again after routeToLevel.
     */
    StarterFragment currentFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check matters because selection is posted with a delay, so the first resume can
        // come before any fragment exists.
        if (currentFragment != null) {
            currentFragment.load();
        }
    }

    @Override
    public void setupViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout) findViewById(R.id.left_drawer);
        navList = (ListView) findViewById(R.id.left_navigation);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        leftButton = (ImageView) findViewById(R.id.left);
        rightButton = (ImageView) findViewById(R.id.right);
        adBanner = (CoverImageView) findViewById(R.id.ad_banner);

        // Both icons are tinted with the palette's card text colour; refresh builds them again
        // when the palette changes.
        menuIcon = ImageUtils.tintedBitmap(this, R.drawable.hamburger, palette.textOnCardColor());
        backIcon = ImageUtils.tintedBitmap(this, R.drawable.left_arrow, palette.textOnCardColor());
    }

    @Override
    public void setupData() {

        FeatureItemList items = dataService.current().getFeatures();

        populateNavigation(items);

        // Only the left toolbar button is used in this screen.
        rightButton.setVisibility(View.GONE);

        // The left button toggles the drawer open or closed.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawer(drawerView);
                }else{
                    drawerLayout.openDrawer(drawerView);
                }
            }
        });

        // Keeps the left icon in step with the drawer: a back arrow while it is open, the
        // hamburger once it is closed.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                leftButton.setImageBitmap(backIcon);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                leftButton.setImageBitmap(menuIcon);
            }
        });

        syncNotifications();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refresh() {

        // setStatusBarColor exists only from Lollipop on. The window must draw system bar
        // backgrounds and must not be translucent for the colour to show.
        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());
        }

        // The icons are re-tinted here because the palette may have been reloaded, for example by
        // loadTheme in routeToLevel.
        menuIcon = ImageUtils.tintedBitmap(this, R.drawable.hamburger, palette.textOnCardColor());
        backIcon = ImageUtils.tintedBitmap(this, R.drawable.left_arrow, palette.textOnCardColor());

        drawerLayout.setBackgroundColor(palette.getBackgroundColor());
        navList.setBackgroundColor(palette.getBackgroundColor());
        palette.applyPrimaryWithTexts(toolbar, Arrays.asList(titleView), new ArrayList<TextView>());

        // Always resets to the menu icon, whatever state the drawer is in.
        leftButton.setImageBitmap(menuIcon);
    }

    @Override
    protected void routeToLevel() {
        // The home activity depends on the level. If it is this class, the drawer is rebuilt here
        // instead of starting a new activity.
        Class redirectActivity = AppConfig.INSTANCE.getHomeActivity(this, level);
        if (redirectActivity.equals(getClass())) {
            // The theme is loaded first, so the nav icons built by showNavigationMenu and the
            // colours applied in refresh use the new level's palette.
            palette.loadTheme();

            // All cached fragments are removed in one transaction and the map is cleared, so the
            // selection that follows creates fresh fragments for the new level.
            FragmentTransaction removeTx = getSupportFragmentManager().beginTransaction();
            for (StarterFragment f : fragmentCache.values()) {
                removeTx.remove(f);
            }
            removeTx.commit();
            fragmentCache.clear();
            currentFragment = null;

            // Re-populating the list also selects the first feature again.
            showNavigationMenu(appConfig);
            refresh();
            syncNotifications();
        } else {
            // Starts the other home activity with the level passed as the "level" parcelable, then
            // finishes this one.
            Intent intent = new Intent(this, AppConfig.INSTANCE.getHomeActivity(this, level));
            new IntentBuilder(intent).putParcelable("level", level).apply();
            startActivity(intent);
            finish();
        }
    }

    private void syncNotifications() {
        // The banner shows only when its image string is non-empty; otherwise the view is hidden.
        if (!appConfig.getBanner().getBanner().isEmpty()) {
            adBanner.setVisibility(View.VISIBLE);

            adBanner.setCover(appConfig.getBanner().getBanner());

            adBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = appConfig.getBanner().getLinkUrl();

                    // When the link is empty, tapping the banner does nothing.
                    if (!link.isEmpty()) {
                        if(!link.startsWith("http://") && !link.startsWith("https://")) {
                            link = "http://" + link;
                        }

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(browserIntent);
                    }
                }
            });
        } else {
            adBanner.setVisibility(View.GONE);
        }
    }

    private void showNavigationMenu(App app) {
        populateNavigation(app.getFeatures());
    }

    private void populateNavigation(final FeatureItemList items) {

        // Rows are built in the same order as items, so a list position is also the index that
        // selectItem reads from items.
        ArrayList<NavItem> navItems = new ArrayList<NavItem>();

        for (Feature item : items) {
            Bitmap icon = FeatureFragmentFactory2.createNavIcon(this, palette, item, false);
            NavItem navItem = new NavItem(icon, item.getName());
            navItems.add(navItem);
        }

        NavItemAdapter navItemAdapter = new NavItemAdapter(this, R.layout.nav_items_layout, navItems, palette);
        navList.setAdapter(navItemAdapter);

        // Selects the first feature straight away, so items needs at least one entry.
        selectItem(0, items);

        // The listener captures the same items list, so a clicked position maps to the matching
        // feature.
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, items);
            }
        });
    }

    private void selectItem(int position, FeatureItemList items) {

        final Feature feature = items.get(position);
        final String featureId = feature.getId();

        // Only the fragment swap is delayed: 100 ms for a feature already in the cache, 300 ms for
        // one that must be created. The list check, title and drawer close below run at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every cached fragment is hidden, the target included, and then the target is
                    // shown in the same transaction, so only it ends up visible.
                    if (fragmentCache.containsKey(featureId)) {
                        currentFragment =  fragmentCache.get(featureId);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        for (StarterFragment f: fragmentCache.values()){
                            ft.hide(f);
                        }

                        ft.show(currentFragment).commit();
                    }else {
                        // A new fragment is cached before it is added, so a later selection of the
                        // same feature takes the cached path.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        for (StarterFragment f: fragmentCache.values()){
                            ft.hide(f);
                        }
                        currentFragment = FeatureFragmentFactory2.createFragment(DrawerNavigationActivity.this, level, feature);
                        fragmentCache.put(featureId, currentFragment);

                        ft.add(R.id.content_frame, currentFragment).commit();
                    }
                    // load runs on both paths right after the commit.
                    currentFragment.load();
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        }, fragmentCache.containsKey(featureId) ? 100 : 300);

        navList.setItemChecked(position, true);

        titleView.setText(feature.getName());

        drawerLayout.closeDrawer(drawerView);

        // These base-class syncs run on every selection, including the automatic first one.
        syncAnalytics();
        syncData();
        registerPushToken();
    }
}
