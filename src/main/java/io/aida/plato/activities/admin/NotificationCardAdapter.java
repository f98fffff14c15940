/*
 * Shows a list of notifications as feed cards. In a draft list it connects each card's publish
 * action to NotificationPublisher. When a publish succeeds, the listener is told first and then a
 * success toast is shown; on failure only a failure toast appears. NotificationListFragment uses
 * the listener to reload its list.
 */
package io.aida.plato.activities.admin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.FeedItemViewHolder;
import io.aida.plato.model.App;
import io.aida.plato.model.NotificationList;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.NotificationPublisher;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;

public class NotificationCardAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final NotificationList items;
    /**
     * This flag alone decides whether holders get a publish callback.
     */
    private final boolean published;
    private OrganisationLevel session;
    private final App settings;
    private final OnNotificationSentListener listener;
    private final LayoutInflater inflater;
    private final ThemeStyler cardHelper;
    private final NotificationPublisher actionSender;
    protected StringResolver strings;

    public NotificationCardAdapter(Context context, NotificationList items, boolean published, OrganisationLevel level, final OnNotificationSentListener listener) {
        super();
        this.context = context;
        this.items = items;
        this.published = published;
        this.session = level;
        this.settings = level.createStore(context).current();
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        cardHelper = new ThemeStyler(context, level);
        actionSender = new NotificationPublisher(context, level);
        strings = new StringResolver(context, level);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder resultCardHolder, int position) {
        bindCard((FeedItemViewHolder<PlatoNotification>)resultCardHolder, position);
    }

    public FeedItemViewHolder<PlatoNotification> createCardHolder(ViewGroup parent, int viewType) {
        // Every holder is built with the same fixed flags and layout, so a single view type covers
        // the whole list.
        final FeedItemViewHolder<PlatoNotification> holder = new FeedItemViewHolder<PlatoNotification>(inflater.inflate(R.layout.adaptive_card, parent, false),
                session, context, cardHelper, false, false, true, true, true, null);

        // Only draft lists get a publish callback; cards in a sent list are created without one.
        if(!published) {
            holder.setPublishCallback(new ResultCallback<PlatoNotification>() {
                @Override
                public void onResult(boolean succeeded, PlatoNotification notification) {
                    // The card's own succeeded flag is not checked here; the notification is
                    // published by its id. The toast comes from the nested publish result.
                    actionSender.publish(notification.getId(), new ResultCallback<Void>() {
                        @Override
                        public void onResult(boolean succeeded, Void object) {
                            if(succeeded) {
                                // The listener runs before the toast. In NotificationListFragment
                                // it reloads the list, so a published draft drops out of Drafts.
                                listener.onSent();
                                // The toast texts come from StringResolver keys, not from fixed
                                // strings.
                                Toasts.showToast(context, strings.getString("admin.message.noti_success"));
                            } else {
                                Toasts.showToast(context, strings.getString("admin.message.noti_failed"));
                            }
                        }
                    });
                }
            });
        }

        return holder;
    }

    public void bindCard(FeedItemViewHolder<PlatoNotification> cardHolder, final int position) {
        final PlatoNotification notification = items.get(position);
        // The holder is reset before each bind because holders are reused across positions.
        cardHolder.reset();
        cardHolder.bind(position, notification);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called only after a successful publish from a draft list.
     */
    public interface OnNotificationSentListener {
        void onSent();
    }

}
