/*
 * Shows each ticket code of the current user as a row with the code as text and a QR image
 * generated on the device. bindContent reads the tickets from the tracker's current user and hands
 * them to a TicketAdapter on a vertical list. A missing user falls back to an empty list. Each
 * row's QR bitmap is encoded again on every bind and is not stored.
 */
package io.aida.plato.activities.profile;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.AccessCodeList;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Arrays;

// The user's ticket codes as QR codes, to be scanned at the event
public class QrCodeFragment extends StarterFragment {

    /**
     * Width and height in pixels of each generated QR bitmap. The code is square, so both sides
     * use this one value.
     */
    private static final int QR_SIZE = 600;

    private RecyclerView list;

    @Override
    public void setupViews() {
        list = (RecyclerView) getView().findViewById(R.id.list);
        // The list layout's loading container is hidden at once, because the content is bound from
        // the current user without waiting for a load.
        getView().findViewById(R.id.loading_container).setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void bindContent() {
        User user = tracker.getCurrentUser();
        // A null current user gives an empty list, so the adapter reports zero rows instead of
        // failing.
        AccessCodeList tickets = user == null ? new AccessCodeList() : user.getTickets();
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new TicketAdapter(tickets));
        hideProgress();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    private class TicketAdapter extends RecyclerView.Adapter<TicketHolder> {

        private final AccessCodeList tickets;

        TicketAdapter(AccessCodeList tickets) {
            this.tickets = tickets;
        }

        @Override
        public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TicketHolder(LayoutInflater.from(getActivity()).inflate(R.layout.image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TicketHolder holder, int position) {
            String code = tickets.get(position).getCode();
            holder.caption.setText(code);
            palette.applyTexts(Arrays.asList(holder.caption));
            try {
                // Encodes the raw code string as a 600 by 600 pixel QR code. If encoding throws
                // WriterException, the error is only printed and no image is set for this bind.
                Bitmap bitmap = new BarcodeEncoder().encodeBitmap(code, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
                holder.image.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }
    }

    private static class TicketHolder extends BaseViewHolder {

        final TextView caption;
        final ImageView image;

        TicketHolder(View itemView) {
            super(itemView);
            caption = (TextView) itemView.findViewById(R.id.caption);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
