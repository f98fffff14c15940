/*
 * Checks the top-tab home screen against an organisation with two FAQ features. Choosing the
 * second tab must load its feature. A sync that brings back the same organisation must keep both
 * the tab adapter and the chosen tab.
 */
package io.aida.plato.activities.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.model.App;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.store.OrganisationStore;

@RunWith(RobolectricTestRunner.class)
public class TopTabsNavigationActivityTest extends AppTestCase {

  private final OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();

  private TopTabsNavigationActivity homeWithTwoFeatures(String json) throws Exception {
    level.createStore(RuntimeEnvironment.getApplication()).save(new App(new JSONObject(json)));
    // Marks the level as synced just now; the reload test sets it back to 0 before calling
    // syncData.
    AppPreferences.setLastSyncTime(RuntimeEnvironment.getApplication(), level, System.currentTimeMillis());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopTabsNavigationActivity.class).putExtra("level", level);
    TopTabsNavigationActivity home = Robolectric.buildActivity(TopTabsNavigationActivity.class, intent).setup().get();
    ViewPager pager = home.findViewById(R.id.pager);
    // Selects the second tab and lets the main looper run for one second so its fragment is
    // created.
    pager.setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return home;
  }

  private String organisation() {
    // Both features use the Faqs type and the faq icon, differing only in id and name.
    return "{\"id\": \"" + level.getOrganisationId() + "\", \"features\": ["
        + "{\"id\": \"faqs\", \"feature_type\": \"Faqs\", \"name\": \"FAQ\", \"icon\": {\"type\": \"class\", \"value\": \"faq\"}},"
        + "{\"id\": \"more\", \"feature_type\": \"Faqs\", \"name\": \"More\", \"icon\": {\"type\": \"class\", \"value\": \"faq\"}}]}";
  }

  @Test
  public void choosingATabLoadsItsFeature() throws Exception {
    TopTabsNavigationActivity home = homeWithTwoFeatures(organisation());
    TabFragmentAdapter tabs = (TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
    // The feature fragment must have put at least one view into its content frame.
    ViewGroup content = tabs.getFragment(1).getView().findViewById(R.id.fragment_starter_content_frame);
    assertTrue(content.getChildCount() > 0);
  }

  @Test
  public void aReloadThatBringsTheSameOrganisationKeepsTheChosenTab() throws Exception {
    final String json = organisation();
    TopTabsNavigationActivity home = homeWithTwoFeatures(json);
    ViewPager pager = home.findViewById(R.id.pager);
    Object tabs = pager.getAdapter();
    // the organisation as loadCurrent stores and answers it
    home.dataService = new OrganisationService(home, level) {
      @Override
      public void loadCurrent(ResultCallback<App> callback) {
        callback.onResult(true, new OrganisationStore(RuntimeEnvironment.getApplication(), level).saveValue(json));
      }
    };
    // Resets the last sync time that homeWithTwoFeatures set, before syncData runs.
    AppPreferences.setLastSyncTime(home, level, 0L);
    home.syncData();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The same adapter instance and position 1 show that the reload did not rebuild the tabs.
    assertSame(tabs, pager.getAdapter());
    assertEquals(1, pager.getCurrentItem());
  }
}
