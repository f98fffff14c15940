package io.aida.plato.activities.notifications;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.PostModalActivity;
import io.aida.plato.activities.timeline.PostSettings;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.App;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Notification2;
import io.aida.plato.model.NotificationFeed;
import io.aida.plato.model.NotificationItemView;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.model.ResourceUri;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ContentService;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.util.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class NotificationAdapter extends CollectionAdapter {
    private final LayoutInflater inflater;
    private final Bitmap likeIcon;
    private final ContentService notificationStore;
    private final String featureId;
    private StringResolver labels;
    private AvatarLoader imageLoader;
    private final Bitmap commentIcon;
    private final Bitmap boltIcon;
    private final PrettyTime prettyTime;
    private Context context;
    private final ThemeStyler theme;
    private final App dataManager;
    private OrganisationLevel level;
    private final PostSettings timeline;

    public NotificationAdapter(Context context, OrganisationLevel level, String featureId, NotificationFeed dataSource, EndlessScrollListener endlessScroll, StringResolver labels, View parentView) {
        super(context, level, dataSource, endlessScroll, parentView);
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.labels = labels;

        this.theme = new ThemeStyler(this.context, level);
        this.dataManager = level.createStore(this.context).current();
        Feature feature = dataManager.getFeatureById(featureId);
        this.timeline = new PostSettings(feature.getConfig());

        this.imageLoader = new AvatarLoader();
        this.likeIcon = ImageUtils.tintedBitmap(context, R.drawable.like_filled, theme.textOnSecondaryColor());
        this.commentIcon =  ImageUtils.tintedBitmap(context, R.drawable.comments_filled, theme.textOnPrimaryColor());
        this.boltIcon =  ImageUtils.tintedBitmap(context, R.drawable.lightningbolt_selected, theme.cardColor());

        this.notificationStore = new ContentService(this.context, featureId, level);

        prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));
    }

    public class NotificationViewHolder extends BaseViewHolder {
        private final View itemView;
        public final TextView nameView;
        public final TextView timeView;
        public final AvatarView avatarView;
        private final View separatorView;
        public final ImageView iconView;
        private final View badgeView;

        public int position;
        public Notification2 notification;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = (TextView) this.itemView.findViewById(R.id.name);
            this.timeView = (TextView) this.itemView.findViewById(R.id.time);
            this.avatarView = (AvatarView) this.itemView.findViewById(R.id.image);
            this.separatorView = this.itemView.findViewById(R.id.card_separator);
            this.iconView = (ImageView) this.itemView.findViewById(R.id.icon);
            this.badgeView = this.itemView.findViewById(R.id.badge);

            this.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceUri resourceUri = notification.getResourceUri();
                    if (resourceUri != null) {
                        try {
                            JSONObject data = new JsonBuilder()
                                    .put("feature_id", featureId)
                                    .put("item_id", String.valueOf(notification.getId()))
                                    .put("my_notification", new JSONObject(notification.toString()))
                                    .build();
                            NotificationItemView notificationItemView = new NotificationItemView(data);

                            notificationStore.cacheItem(notificationItemView, true);
                            removeAt(position);

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        if (resourceUri.isKindP()) {

                            Intent intent = new Intent(NotificationAdapter.this.context, PostModalActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            new IntentBuilder(intent)
                                    .putParcelable("level", level)
                                    .putString("feature_id", resourceUri.getHost())
                                    .putString("item_id", resourceUri.getPath())
                                    .apply();
                            NotificationAdapter.this.context.startActivity(intent);
                        } else if (resourceUri.isKindF()) {
                            Intent intent = PlatoNotification.buildIntent(NotificationAdapter.this.context, resourceUri, level, null, false);
                            NotificationAdapter.this.context.startActivity(intent);
                        }
                    }
                }
            });
            applyTheme();
        }

        void dimView() {
            this.itemView.setAlpha(0.8f);
        }

        void resetView() {
            this.itemView.setAlpha(1.0f);
        }

        public void applyTheme() {
            NotificationAdapter.this.theme.applyCardAndTexts(this.itemView, Arrays.asList(nameView, timeView), new ArrayList<TextView>());
            this.separatorView.setBackgroundColor(NotificationAdapter.this.theme.textOnCardColor());
            GradientDrawable gradientDrawable = (GradientDrawable) this.badgeView.getBackground();
            int badgeColor = ImageUtils.withAlpha(NotificationAdapter.this.theme.secondaryColor(), 0.2f);
            gradientDrawable.setColor(badgeColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNotification((NotificationViewHolder) viewHolder, i);
    }

    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewTypes) {
        View view = inflater.inflate(R.layout.my_notificaion_card, parent, false);
        return new NotificationViewHolder(view);
    }

    public void bindNotification(final NotificationAdapter.NotificationViewHolder holder, final int position) {

        Notification2 notification = (Notification2) getVisibleItems().get(position);
        holder.position = position;
        holder.notification = notification;

        // Notifications that were already opened are shown dimmed
        NotificationItemView notificationItem = notificationStore.getItem(notification.getId());
        if (notificationItem != null && notificationItem.getNotification().equals(notification)) {
            holder.dimView();
        } else {
            holder.resetView();
        }

        holder.timeView.setText(prettyTime.format(notification.getTime()));

        if (notification.isLike()) {
            holder.iconView.setImageBitmap(likeIcon);
            holder.nameView.setText(buildLikesText(notification));
            User liker = notification.getLikers().get(0);
            imageLoader.load(holder.avatarView, liker.getPhotoUrl(), liker.getFirstName());
            GradientDrawable gradientDrawable = (GradientDrawable) holder.badgeView.getBackground();
            int badgeColor =  ImageUtils.withAlpha(theme.secondaryColor(), 1);
            gradientDrawable.setColor(badgeColor);

        } else if (notification.isComment()) {
            holder.iconView.setImageBitmap(commentIcon);
            User commenter = notification.getCommenters().get(0);
            imageLoader.load(holder.avatarView, commenter.getPhotoUrl(), commenter.getFirstName());
            holder.nameView.setText(buildCommentsText(notification));
            GradientDrawable gradientDrawable = (GradientDrawable) holder.badgeView.getBackground();
            int badgeColor =  ImageUtils.withAlpha(theme.primaryColor(), 1);
            gradientDrawable.setColor(badgeColor);

        } else if (notification.isNewPost()) {
            holder.iconView.setImageBitmap(boltIcon);
            User commenter = notification.getPosters().get(0);
            imageLoader.load(holder.avatarView, commenter.getPhotoUrl(), commenter.getFirstName());
            holder.nameView.setText(buildNewPostText(notification));
            GradientDrawable gradientDrawable = (GradientDrawable) holder.badgeView.getBackground();
            int badgeColor =  ImageUtils.withAlpha(theme.textOnCardColor(), 1);
            gradientDrawable.setColor(badgeColor);
        }
    }

    private String buildLikesText(Notification2 notification) {
        if (notification.getLikers().size() == 0)
            return "";
        String quote = "";
        if (StringUtils.isNotEmpty(notification.getText()))
            quote = " : \"" + notification.getText() + "\".";
        if (notification.getLikers().size() == 1)
            return notification.getLikers().get(0).getFullName() + " " + labels.getString("my_notifications.labels.likes_one") + quote;
        else if (notification.getLikers().size() == 2 && notification.getLikesCount() == 2)
            return notification.getLikers().get(0).getFullName() + " & " + notification.getLikers().get(1).getFullName() + " " + labels.getString("my_notifications.labels.likes_many") + quote;
        else {
            int likersCount = notification.getLikesCount() - 2;
            return notification.getLikers().get(0).getFullName() + ", " + notification.getLikers().get(1).getFullName() + " & " + likersCount + " " + labels.getString("my_notifications.labels.others") + " " + labels.getString("like_likers.labels.more") + quote;
        }
    }

    private String buildCommentsText(Notification2 notification) {
        if (notification.getCommenters().size() == 0)
            return "";
        String quote = "";
        if (StringUtils.isNotEmpty(notification.getText()))
            quote = " : \"" + notification.getText() + "\".";
        if (notification.getCommenters().size() == 1)
            return notification.getCommenters().get(0).getFullName() + " " + labels.getString("my_notifications.labels.commented") + quote;
        else if (notification.getCommenters().size() == 2 && notification.getCommentsCount() == 2)
            return notification.getCommenters().get(0).getFullName() + " & " + notification.getCommenters().get(1).getFullName() + " " + labels.getString("my_notifications.labels.commented") + quote;
        else {
            int commentersCount = notification.getCommentsCount() - 2;
            return notification.getCommenters().get(0).getFullName() + ", " + notification.getCommenters().get(1).getFullName() + " & " + commentersCount + " " + labels.getString("my_notifications.labels.others") + " " + labels.getString("my_notifications.labels.commented") + quote;
        }
    }

    private String buildNewPostText(Notification2 notification) {
        if (notification.getPosters().size() == 0)
            return "";
        else if (notification.getPosters().size() == 1)
            return notification.getPosters().get(0).getFullName() + " " + labels.getString("my_notifications.labels.new_post") + " " + notification.getText() + ".";
        else  {
            return notification.getPosters().get(0).getFullName() + ", " + notification.getPosters().get(1).getFullName() + " & " + labels.getString("my_notifications.labels.others") + " " + labels.getString("my_notifications.labels.new_post") + " " + notification.getText() + ".";
        }
    }
}
