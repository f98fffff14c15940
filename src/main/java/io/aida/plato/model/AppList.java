/*
 * Holds parsed App objects in JSON array order and adds id-based lookups and a demo split.
 * Membership, timestamp lookup and replacement all match apps by equal getId values, not by object
 * identity.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;
import io.aida.plato.util.json.JsonParser;

public class AppList extends ArrayList<App> {

  public AppList(JSONArray rep) {
    // Each array element becomes one App, in index order.
    int total = rep.length();
    for (int i = 0; i < total; i++) {
      JSONObject entryRep = JsonParser.getObject(rep, i);
      this.add(new App(entryRep));
    }
  }

  public AppList() {
  }

  public AppList(Collection<? extends App> collection) {
    super(collection);
  }

  public boolean containsApp(App app) {
    for (App otherApp : this) {
      if (otherApp.getId().equals(app.getId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the stored app's timestamp for the matching id and throws RuntimeException when no app
   * shares the id, so call containsApp first if the app may be absent.
   */
  public long getTimestampOf(App app) {
    for (App otherApp : this) {
      if (otherApp.getId().equals(app.getId())) {
        return otherApp.getTimestamp();
      }
    }
    throw new RuntimeException("Very bad!");
  }

  /**
   * Replaces only the first app with the same id, in place; if none matches, the list is left as
   * it is and the app is not appended.
   */
  public void replaceApp(App app) {
    int replaceIndex = -1;
    for (int i = 0; i < this.size(); i++) {
      App otherApp = this.get(i);
      if (otherApp.getId().equals(app.getId())) {
        replaceIndex = i;
        break;
      }
    }
    if (replaceIndex != -1) {
      this.set(replaceIndex, app);
    }

  }

  /**
   * Both demo filters return new lists, and together they split this list by isDemo.
   */
  public AppList getDemoApps() {
    return new AppList(Filters.filter(this, new Predicate<App>() {
      @Override
      public boolean test(App item) {
        return item.isDemo();
      }
    }));
  }

  public AppList getNonDemoApps() {
    return new AppList(Filters.filter(this, new Predicate<App>() {
      @Override
      public boolean test(App item) {
        return !item.isDemo();
      }
    }));
  }

}
