/*
 * Sorted collection of notifications built from a JSON array, one PlatoNotification per element in
 * index order.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class NotificationList extends SortedCollection<PlatoNotification> {

  public NotificationList() {
    super();
  }

  @Override
  public SortedCollection<PlatoNotification> createEmpty() {
    NotificationList notifications = new NotificationList();
    notifications.addAll(this);
    return notifications;
  }

  public NotificationList(JSONArray rep) {
    int total = rep.length();
    for (int i = 0; i < total; i++) {
      JSONObject entryRep = JsonParser.getObject(rep, i);
      this.add(new PlatoNotification(entryRep));
    }
  }
}
