/*
 * Lists a user's slot requests as tappable cards. Each card shows the request's start date and
 * time above a requested or confirmed label, with a matching icon. Both status icons are tinted
 * once at construction and reused for every row. Tapping a card opens ConfirmMeetingModalActivity
 * with the level, the user and that row's slot request as strings, then finishes the hosting
 * activity.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.SlotData;
import io.aida.plato.model.SlotRequest;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class SlotRequestAdapter extends RecyclerView.Adapter<SlotRequestAdapter.SlotRequestViewHolder>{
    /**
     * Built once in the constructor from the pending drawable, tinted with the theme's secondary
     * colour, and shared by every pending row.
     */
    private final Bitmap pendingIcon;
    private OrganisationLevel level;
    private User user;
    private Activity activity;
    private final SlotData slotRequests;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;
    private final Bitmap confirmedIcon;
    protected StringResolver translator;


    public SlotRequestAdapter(Activity activity, OrganisationLevel level, User user, SlotData slotRequests) {
        this.level = level;
        this.user = user;
        this.slotRequests = slotRequests;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.styler = new ThemeStyler(activity, level);
        this.translator = new StringResolver(activity, level);
        this.confirmedIcon = ImageUtils.tintedBitmap(activity, R.drawable.modal_ok, styler.secondaryColor());
        this.pendingIcon = ImageUtils.tintedBitmap(activity, R.drawable.pending_black, styler.secondaryColor());
    }

    @Override
    public SlotRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.slot_request, parent, false);
        return new SlotRequestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SlotRequestViewHolder holder, int position) {
        // The holder keeps the request so that its click handler, created once per holder, opens
        // the request currently bound to that row.
        holder.slotRequest = slotRequests.get(position);
        // Status 0 is shown as a request that is not yet confirmed
        if (holder.slotRequest.getStatus() == 0) {
            // The date and label are joined with a CRLF, so the formatted start time sits on the
            // first line and the requested label on the second.
            holder.titleText.setText(DateUtils.formatDayMonthTime(holder.slotRequest.getStartDate()) + "\r\n" + translator.getString("appointment.labels.appointment_requested"));
            holder.statusIcon.setImageBitmap(pendingIcon);
        } else {
            // Every status other than 0 is shown as confirmed, whatever its value.
            holder.titleText.setText(DateUtils.formatDayMonthTime(holder.slotRequest.getStartDate()) + "\r\n" + translator.getString("appointment.labels.appointment_confirmed"));
            holder.statusIcon.setImageBitmap(confirmedIcon);
        }
    }

    @Override
    public int getItemCount() {
        return slotRequests.size();
    }

    public class SlotRequestViewHolder extends BaseViewHolder implements View.OnClickListener {
        public View itemView;
        public TextView titleText;
        public ImageView statusIcon;
        public SlotRequest slotRequest;

        public SlotRequestViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            this.titleText = (TextView) this.itemView.findViewById(com.facebook.R.id.title);
            this.statusIcon = (ImageView) this.itemView.findViewById(R.id.meeting_status_icon);
            itemView.setOnClickListener(this);
            // Styling runs once per holder at creation, not on each bind, since none of it depends
            // on the bound request.
            applyStyle();
        }

        @Override
        public void onClick(View v) {
            Intent confirmMeetingsActivity = new Intent(activity, ConfirmMeetingModalActivity.class);
            new IntentBuilder(confirmMeetingsActivity)
                    .putParcelable("level", level)
                    .putString("user", user.toString())
                    .putString("slot_request", slotRequest.toString())
                    .apply();

            activity.startActivity(confirmMeetingsActivity);
            // Finishing the host activity means that going back from the confirmation screen does
            // not return to this list.
            activity.finish();
        }

        public void applyStyle(){
            styler.applyCardAndTexts(
                    this.itemView,
                    Arrays.asList(titleText),
                    new ArrayList<TextView>()
            );
        }
    }
}
