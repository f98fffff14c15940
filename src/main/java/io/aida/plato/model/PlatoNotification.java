/*
 * Models one notification parsed from JSON and also holds the static code that turns a push into
 * either an in-app event or a system notification. showNotification parses the link into a
 * ResourceUri, gives conversation links special handling, and then either posts a PushPayload on
 * the EventBus when the app is in the foreground or asks buildIntent for a destination and wraps
 * it in a PendingIntent. buildIntent picks the target activity from the ResourceUri's kind, and
 * falls back to the first-time download screen when no app or identity is available.
 * buildPendingIntent stacks the home intent beneath the destination. Instances order by date,
 * newest first.
 */
package io.aida.plato.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.Plato;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.connects.ConnectNameHolder;
import io.aida.plato.activities.connects.ConversationModalActivity;
import io.aida.plato.activities.connects.FeatureIdHolder;
import io.aida.plato.activities.documents.DocumentDirectModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.TimelineItemModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity;
import io.aida.plato.components.feed.ListItem;
import io.aida.plato.components.fcm.PushPayload;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ConversationManager;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class PlatoNotification extends JsonModel implements Searchable, Avatarable, FeedItem, ListItem, Comparable {

  private final String id;
  private final String text;
  private final String title;
  private final String imageUrl;
  private final String actionUrl;
  private final String linkUrl;
  private final String logoUrl;
  private final String actionText;
  private final String badgeColor;
  private final String badgeText;
  private final Date time;
  private final Date updatedTime;
  private final Boolean isPinned;
  private final Likes likes;
  private final UserList topLikers;
  private final int commentsCount;

  public PlatoNotification(JSONObject rep) {
    super(rep.toString());
    this.id = JsonParser.getString(rep, "id");
    this.text = JsonParser.getString(rep, "text");
    this.title = JsonParser.getString(rep, "title");
    this.imageUrl = JsonParser.getString(rep, "image_url");
    this.actionUrl = JsonParser.getString(rep, "action_url");
    // Defaults to an empty string, which makes getLink return null when link_url is absent.
    this.linkUrl = JsonParser.getString(rep, "link_url", "");
    this.logoUrl = JsonParser.getString(rep, "logo_url");
    this.actionText = JsonParser.getString(rep, "action_text");
    this.badgeColor = JsonParser.getString(rep, "badge_color");
    this.badgeText = JsonParser.getString(rep, "badge_text", "");
    this.time = JsonParser.getDate(rep, "time");
    this.updatedTime = JsonParser.getDate(rep, "updated_time");
    // An absent is_pinned reads as false, never null, even though the field is a boxed Boolean.
    this.isPinned = JsonParser.getBoolean(rep, "is_pinned", false);
    this.topLikers = new UserList(JsonParser.getArray(rep, "top_likers"));
    // A missing likes object is replaced by one carrying count 0, so Likes is always built from an
    // object that has a count.
    this.likes = new Likes(JsonParser.getObject(rep, "likes", new JsonBuilder().put("count", 0).build()));
    // The comment count sits inside a nested comments object; a missing object or a missing count
    // key both give 0.
    this.commentsCount = JsonParser.getInt(
            JsonParser.getObject(rep, "comments", new JsonBuilder().put("count", 0).build()),
            "count",
            0
    );
  }

  public String getBadgeText() {
    return badgeText;
  }

  public Boolean getPinned() {
    return isPinned;
  }

  public ResourceUri getLink() {
    // Returns null for an empty or absent link, so callers must check for null before dispatching.
    if (StringUtils.isNotEmpty(linkUrl)) {
      return new ResourceUri(linkUrl);
    } else {
      return null;
    }
  }

  public String getLinkUrl() {
    return linkUrl;
  }

  @Override
  public int getLikesCount() {
    return likes.getCount();
  }

  @Override
  public int getCommentsCount() {
    return commentsCount;
  }

  public String getItemId() {
    return id;
  }

  @Override
  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getActionUrl() {
    return actionUrl;
  }

  public String getLogoUrl() {
    return logoUrl;
  }

  public String getActionText() {
    return actionText;
  }

  public String getBadgeColor() {
    return badgeColor;
  }

  @Override
  public String getImageUrl() {
    return imageUrl;
  }

  public String getBodyText() {
    return text;
  }

  @Override
  public Date getDate() {
    return updatedTime;
  }

  @Override
  public Date getUpdatedDate() {
    return time;
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public String getLocation() {
    // Falls back to the literal "Notification" when the title is empty.
    return StringUtils.isEmpty(title) ? "Notification" : title;
  }

  @Override
  public int getStatus() {
    return R.mipmap.ic_launcher;
  }

  @Override
  public int compareTo(Object compareTo) {
    if (compareTo instanceof FeedItem) {
      FeedItem compareFeedItem = (FeedItem) compareTo;
      if (getDate().equals(compareFeedItem.getDate())) {
        return 0;
      } else if (getDate().before(compareFeedItem.getDate())) {
        return 1;
      } else {
        return -1;
      }
    } else {
      throw new RuntimeException("Incompatible comparison");
    }
  }

  @Override
  public boolean equals(Object object) {
    boolean compatible = object instanceof FeedItem;
    if (compatible) {
      return compareTo(object) == 0;
    } else {
      return false;
    }
  }

  @Override
  public UserList getTopLikers() {
    return topLikers;
  }

  /**
   * Returns the activity intent for a resource, or null when the resource is null or of no kind
   * listed here; showNotification then falls back to the home intent. The gate comes first: with
   * no current app, or with no attendee identity while the config disallows anonymous use, the
   * first-time download screen is returned in a new, cleared task.
   */
  public static Intent buildIntent(Context context, ResourceUri resource, OrganisationLevel level, String actionId, boolean trackPush) {
    OrganisationService store;
    store = level.createStore(context);
    App app = store.current();
    String attendeeId = AppPreferences.getAttendeeIdentity(context, level);
    if (app == null || (attendeeId == null && !app.getAppConfig().isAnonymousAllowed())) {
      Intent target = new Intent(context, FirstTimeDownloadActivity.class);
      target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      new IntentBuilder(target)
          .putParcelable("level", level)
          .putString("notification_id", actionId)
          .putBoolean("track_push", trackPush)
          .apply();
      return target;
    } else {
      if (resource != null) {
        Intent intent;
        // Kinds are tested in this order and the first match wins, so a resource that satisfies
        // several predicates goes to the earliest branch.
        if (resource.isKindP()) {
          intent = new Intent(context, FeatureItemModalActivity.class);
          // Only this branch adds CLEAR_TOP, so an existing feature item screen is reused and the
          // activities above it are closed.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("feature_id", resource.getHost())
              .putString("item_id", resource.getPath())
              .apply();
          return intent;
        } else if (resource.isKindD()) {
          intent = new Intent(context, DocumentDirectModalActivity.class);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("item_id", resource.getHost()) // notice item is passed here, not feature_id
              .apply();
          return intent;
        } else if (resource.isKindJ()) {
          intent = new Intent(context, JobReportModalActivity.class);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("feature_id", resource.getHost())
              .putString("job_report_id", resource.getPath())
              .apply();
          return intent;
        } else if (resource.isKindM()) {
          // Private messages and post comments (below) share CommentsModalActivity and differ only
          // in the type extra and where the identity comes from.
          intent = new Intent(context, CommentsModalActivity.class);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("identity", resource.getHost())
              .putString("type", "PrivateMessage")
              .apply();
          return intent;
        } else if (resource.isKindC()) {
          intent = new Intent(context, ConversationModalActivity.class);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("conversation_id", resource.getHost())
              .putString("to_id", resource.getPath())
              .apply();
          return intent;
        } else if (resource.isComments()) {
          intent = new Intent(context, CommentsModalActivity.class);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("identity", resource.getFirstSegment())
              .putString("feature_id", resource.getFourthSegment())
              .putString("type", "Post")
              .apply();
          return intent;
        } else if (resource.isLike()) {
          intent = new Intent(context, TimelineItemModalActivity.class);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("item_id", resource.getFirstSegment())
              .putString("feature_id", resource.getThirdSegment())
              .apply();
          return intent;
        } else if (resource.isKindF()) {
          intent = new Intent(context, FeatureModalActivity.class);
          new IntentBuilder(intent)
              .putParcelable("level", level)
              .putString("notification_id", actionId)
              .putBoolean("track_push", true)
              .putString("feature_id", resource.getHost())
              .apply();
          return intent;
        }
      }
    }
    return null;
  }

  public static void showNotification(final Context context, final OrganisationLevel level, String title,
                                      String body, String imageUrl, String link, final String logoUrl, final String actionId) {

    // Stays null when the link is empty, so buildIntent returns either the first-time download
    // intent or null.
    ResourceUri resourceUri = null;
    if (StringUtils.isNotEmpty(link)) {
      resourceUri = new ResourceUri(link);
      if (resourceUri.isKindC()) {
        // A conversation link whose path equals the current session level while the app is in the
        // foreground only posts a ConnectNameHolder with the host, and no notification is shown.
        if (resourceUri.getPath().equals(Plato.Companion.getSessionLevel()) && Plato.Companion.getInForeground()) {
          de.greenrobot.event.EventBus.getDefault().post(new ConnectNameHolder(resourceUri.getHost()));
          return;
        }
        // The copy is needed because resourceUri is reassigned above, so the anonymous class
        // cannot capture it directly.
        final ResourceUri resourceUriCopy = resourceUri;
        // For any other conversation link the conversation is opened through ConversationManager
        // under SafeExecutor.runSafely, a FeatureIdHolder is posted, and processing carries on to
        // show the notification.
        SafeExecutor.runSafely(new Action() {
          @Override
          public void execute() {
            new ConversationManager(context, level).openConversation(resourceUriCopy.getHost());
          }
        });
        de.greenrobot.event.EventBus.getDefault().post(new FeatureIdHolder(resourceUri.getHost()));
      }
    }

    // In the foreground the payload goes only to EventBus subscribers and nothing is posted to the
    // system tray.
    if (Plato.Companion.getInForeground()) {
      de.greenrobot.event.EventBus.getDefault().post(new PushPayload(title, body, link, imageUrl, logoUrl, actionId));
    } else {
      Intent destination = buildIntent(context, resourceUri, level, actionId, true);
      PendingIntent pendingIntent;
      // With no resource-specific destination, the home intent is wrapped directly with request
      // code 0, FLAG_ONE_SHOT and no back stack.
      if (destination == null) {
        destination = buildDetailIntent(context, level, actionId);
        pendingIntent = PendingIntent.getActivity(
                context,
                0,
                destination,
                PendingIntent.FLAG_ONE_SHOT,
                new Bundle());
      } else {
        pendingIntent = buildPendingIntent(context, level, destination, actionId);
      }
      if (pendingIntent != null) {
        // Channel id is the package name plus "_default"; the builder and, on Android O and later,
        // the channel created below use the same id.
        String channelId = context.getPackageName() + "_default";

        Uri defaultSongUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.support.v4.app.NotificationCompat.Builder notificationBuilder =
            new android.support.v4.app.NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) body)
                .setPriority(0)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setColor(new ThemeStyler(context, level).primaryColor())
                .setSound(defaultSongUri)
                .setGroup(level.getOrganisationKey())
                .setContentIntent(pendingIntent);

        //Attempt to parse and load the image if it exists.
        if (StringUtils.isNotEmpty(imageUrl)) {
          try {
            // Picasso's synchronous get() downloads the image and blocks the calling thread. On
            // any failure the exception is logged to Crashlytics and the big-text style set above
            // is kept.
            Bitmap mBitmap = com.squareup.picasso.Picasso.get().load(imageUrl).get();
            notificationBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigPictureStyle()
                .bigPicture(mBitmap)
                .setSummaryText(body));
          } catch (Exception e) {
            Crashlytics.logException(e);
          }
        }

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Marshmallow and later the notification is posted with an empty group summary keyed by
        // organisation, so one organisation's notifications bundle together; older versions post
        // only the single notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            NotificationChannel channel = new NotificationChannel(channelId,
                "All Notifications",
                NotificationManager.IMPORTANCE_DEFAULT);
            // Android allows creating a channel that already exists, so this runs for every
            // notification.
            notificationManager.createNotificationChannel(channel);
          }

          Notification summary = new android.support.v4.app.NotificationCompat.Builder(context, channelId)
              .setContentTitle((CharSequence) "")
              .setContentText((CharSequence) "")
              .setSubText((CharSequence) "")
              .setSmallIcon(R.drawable.ic_stat_ic_notification)
              .setGroup(level.getOrganisationKey())
              .setGroupSummary(true)
              .build();
          // The id is the hash of actionId's string form, so the same actionId replaces an earlier
          // notification, and a null actionId hashes the string "null".
          notificationManager.notify(String.valueOf(actionId).hashCode(), notificationBuilder.build());
          // The summary id is the organisation key's hash, so each organisation has one summary
          // that is reused.
          notificationManager.notify(level.getOrganisationKey().hashCode(), summary);
        } else {
          notificationManager.notify(String.valueOf(actionId).hashCode(), notificationBuilder.build());
        }
      }
    }
  }

  private static PendingIntent buildPendingIntent(Context context, OrganisationLevel level, Intent destination, String actionId) {
    // Places the home intent under the destination, so pressing back from the destination lands on
    // home. The request code is actionId's hash, which keeps pending intents for different actions
    // apart unless the hashes collide, and FLAG_ONE_SHOT lets each be used once.
    Intent detail = buildDetailIntent(context, level, actionId);
    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
    taskStackBuilder.addNextIntent(detail);
    taskStackBuilder.addNextIntent(destination);
    return taskStackBuilder.getPendingIntent(String.valueOf(actionId).hashCode(), PendingIntent.FLAG_ONE_SHOT);
  }

  private static Intent buildDetailIntent(Context context, OrganisationLevel level, String actionId) {
    // The home activity class is chosen by AppConfig for the given level.
    Intent homeIntent = new Intent(context, AppConfig.INSTANCE.getHomeActivity(context, level));
    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Using actionId as the action makes intents for different notifications differ under
    // Intent.filterEquals, which PendingIntent matching relies on, even when they share request
    // code 0.
    homeIntent.setAction(actionId);
    new IntentBuilder(homeIntent)
        .putParcelable("level", level)
        .putString("notification_id", actionId)
        .putBoolean("track_push", true)
        .apply();
    return homeIntent;
  }

  @Override
  public String getName() {
    return "Notification";
  }

  @Override
  public boolean matches(String query) {
    // Always false, so notifications never match a search query.
    return false;
  }

  @Override
  public String getIdentity() {
    return id;
  }

    @Override
    public String getDescription() {
        return getText();
    }

    @Override
    public Date getCreatedAt() {
        // Through getDate this is the updated_time value.
        return getDate();
    }

    @Override
    public String getSourceImageUrl() {
        return getLogoUrl();
    }
}
