/*
 * Shows a list of polls as feed cards. In a draft list it connects each card's publish action to
 * PollsService. PollsService is built for one feature id, so publishes go to that polls feature. A
 * successful publish notifies the listener and shows a success toast, while a failure shows only a
 * failure toast; PollListFragment uses the listener to reload.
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
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.PollsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;

public class PollCardAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final PollList items;
    /**
     * Decides, once per adapter, whether new holders can publish.
     */
    private final boolean published;
    private OrganisationLevel session;
    private final App settings;
    private final OnPollSentListener listener;
    private final LayoutInflater inflater;
    private final ThemeStyler cardHelper;
    private final PollsService actionSender;
    protected StringResolver strings;

    public PollCardAdapter(Context context, PollList items, boolean published, OrganisationLevel level, String featureId, final OnPollSentListener listener) {
        super();
        this.context = context;
        this.items = items;
        this.published = published;
        this.session = level;
        this.settings = level.createStore(context).current();
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        cardHelper = new ThemeStyler(context, level);
        // The feature id is used only to build the service; the adapter does not keep it anywhere
        // else.
        actionSender = new PollsService(context, featureId, level);
        strings = new StringResolver(context, level);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder resultCardHolder, int position) {
        bindCard((FeedItemViewHolder<Poll>)resultCardHolder, position);
    }

    public FeedItemViewHolder<Poll> createCardHolder(ViewGroup parent, int viewType) {
        // All holders share one layout and the same fixed flags, so viewType is ignored.
        final FeedItemViewHolder<Poll> holder = new FeedItemViewHolder<Poll>(inflater.inflate(R.layout.adaptive_card, parent, false),
                session, context, cardHelper, false, false, true, true, true, null);

        // Cards in a sent list get no publish callback.
        if(!published) {
            holder.setPublishCallback(new ResultCallback<Poll>() {
                @Override
                public void onResult(boolean succeeded, Poll poll) {
                    // The poll is published by its id, and the outcome shown is the one from this
                    // nested callback.
                    actionSender.publish(poll.getId(), new ResultCallback<Void>() {
                        @Override
                        public void onResult(boolean succeeded, Void object) {
                            if(succeeded) {
                                // The listener is told before the toast; in PollListFragment that
                                // starts a fresh fetch of the list.
                                listener.onSent();
                                Toasts.showToast(context, strings.getString("admin.message.poll_success"));
                            } else {
                                Toasts.showToast(context, strings.getString("admin.message.poll_failed"));
                            }
                        }
                    });
                }
            });
        }

        return holder;
    }

    public void bindCard(FeedItemViewHolder<Poll> cardHolder, final int position) {
        final Poll poll = items.get(position);
        // The holder is reset before each bind because RecyclerView reuses holders for other
        // positions.
        cardHolder.reset();
        cardHolder.bind(position, poll);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called only after a poll is published successfully from a draft list.
     */
    public interface OnPollSentListener {
        void onSent();
    }

}
