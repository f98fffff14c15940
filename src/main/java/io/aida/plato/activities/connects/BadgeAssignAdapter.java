/*
 * Shows a list of badge tiles, each with an image and title, and, when built with assignment
 * enabled, lets a tap open a confirmation dialog that assigns the tapped badge to a given user.
 * onBindViewHolder copies the tile at each position into its holder, and the holder's click
 * handler reads that tile at tap time, so a recycled row assigns the badge it currently shows.
 * Assignment goes through BadgeRepository. A successful result is announced with a toast and a
 * PostEvent on the default EventBus, and a failure with an error toast.
 */
package io.aida.plato.activities.connects;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Tile;
import io.aida.plato.model.TileList;
import io.aida.plato.model.User;
import io.aida.plato.repository2.BadgeRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BadgeAssignAdapter extends RecyclerView.Adapter<BadgeAssignAdapter.BadgeAssignViewHolder> {

    private final StringResolver strings;
    private TileList badges;
    private OrganisationLevel session;
    private Context context;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;
    private final UserApiClient loader;
    /**
     * Recipient of any badge assigned from this list; the three-argument constructor leaves it
     * null and canAssign false, so no dialog that reads it is wired up in that case.
     */
    private User currentUser;
    /**
     * Read once in each holder's constructor to decide whether that row gets a click handler at
     * all.
     */
    private boolean canAssign;

    public BadgeAssignAdapter(Context context, TileList badges, OrganisationLevel session) {
        this.strings = new StringResolver(context, session);
        this.badges = badges;
        this.session = session;
        inflater = LayoutInflater.from(context);
        this.context = context;
        styler = new ThemeStyler(context, session);
        loader = new UserApiClient(context, session);
        this.canAssign = false;
        this.currentUser = null;
    }

    /**
     * Enables the tap-to-assign dialog for currentUser; all shared setup runs in the
     * three-argument constructor first, and then the two defaults it set are overwritten.
     */
    public BadgeAssignAdapter(Context context, TileList badges, OrganisationLevel session, boolean canAssign, User currentUser) {
        this(context, badges, session);
        this.canAssign = canAssign;
        this.currentUser = currentUser;
    }

    @Override
    public BadgeAssignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BadgeAssignViewHolder holder = new BadgeAssignViewHolder(inflater.inflate(R.layout.badge_item, parent, false));
        return holder;
    }

    /**
     * Stores the tile in the holder before loading anything, because the click handler built in
     * the holder's constructor reads holder.badge when tapped. Tiles with an empty image URL fall
     * back to the bundled sponsors drawable, and styling is reapplied on every bind.
     */
    @Override
    public void onBindViewHolder(BadgeAssignViewHolder holder, int position) {
        holder.badge = badges.get(position);
        if (StringUtils.isNotEmpty(holder.badge.getImageUrl())) {
            Picasso.get().load(holder.badge.getImageUrl()).into(holder.badgeImage);
        } else {
            Picasso.get().load(R.drawable.sponsors).into(holder.badgeImage);
        }
        holder.titleView.setText(holder.badge.getTitle());
        holder.applyStyle();
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    /**
     * Inner (non-static) class, so its handlers reach the adapter's context, strings, styler,
     * session and currentUser.
     */
    public class BadgeAssignViewHolder extends BaseViewHolder {
        public View itemView;
        public Tile badge;
        private final ImageView badgeImage;
        private final TextView titleView;

        public BadgeAssignViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.badgeImage = (ImageView) this.itemView.findViewById(R.id.badge_image);
            this.titleView = (TextView) this.itemView.findViewById(com.facebook.R.id.title);

            // The listener is attached only at creation, so rows created while canAssign is false
            // never respond to taps.
            if (canAssign) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        LayoutInflater lf = LayoutInflater.from(context);
                        View dialogView = lf.inflate(R.layout.dialog_badge_assign, null);
                        dialogBuilder.setView(dialogView);
                        final TextView messageView = (TextView) dialogView.findViewById(com.facebook.R.id.message);
                        final EditText commentView = (EditText) dialogView.findViewById(R.id.comment);
                        commentView.setHint(strings.getString("badge_assignment.labels.reason"));
                        styler.applyCardAndTexts(dialogView, Arrays.<TextView>asList(messageView), new ArrayList<TextView>());
                        styler.applySurfaceColors(Arrays.<TextView>asList(commentView));
                        // The confirmation text is the localized prompt followed by a space and
                        // the recipient's full name.
                        messageView.setText(strings.getString("badge_assignment.message.confirm") + " " + currentUser.getFullName());
                        commentView.setAlpha(0.8f);
                        dialogBuilder.setPositiveButton(strings.getString("badge_assignment.labels.yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The comment is read when Yes is pressed, so whatever was typed
                                // by then is sent, including an empty string.
                                String comment = commentView.getText().toString();
                                // badge is the holder's field, which is the tile bound to this row
                                // at the moment of the tap.
                                new BadgeRepository(context, session).assignBadge(currentUser, badge, comment, new ResultCallback<User>() {
                                    @Override
                                    public void onResult(boolean success, User user) {
                                        if (success) {
                                            Toasts.showAltToast(context, strings.getString("badge_assignment.message.success"));
                                            // Broadcasts the updated user's string form with type
                                            // "User" so PostEvent subscribers elsewhere can react.
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent(user.toString(), "User"));
                                        } else {
                                            Toasts.showToast(context, strings.getString("badge_assignment.message.error"));
                                        }
                                    }
                                });
                            }
                        });
                        // No action beyond the dialog's own dismissal.
                        dialogBuilder.setNegativeButton(strings.getString("badge_assignment.labels.no"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                        // Focus is requested after show() so the comment field is active once the
                        // dialog is on screen.
                        commentView.requestFocus();
                    }
                });
            }
        }

        public void applyStyle() {
            styler.applyPrimaryWithTexts(itemView, Arrays.<TextView>asList(titleView), new ArrayList<TextView>());
        }
    }
}
