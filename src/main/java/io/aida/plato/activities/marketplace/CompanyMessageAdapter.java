/*
 * Lists messages sent to companies. Each card shows the subject, the body, a sender-to-company
 * line and two avatars, one for the user and one for the company. It is a plain RecyclerView
 * adapter, so positions map straight into the message list. Tapping a card opens the message in a
 * modal activity. Cards are themed once, when their holder is created.
 */
package io.aida.plato.activities.marketplace;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.CompanyMessage;
import io.aida.plato.model.CompanyMessageList;
import io.aida.plato.model.User;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CompanyMessageAdapter extends RecyclerView.Adapter {
    private final CompanyMessageList messages;
    private OrganisationLevel level;
    private final LayoutInflater inflater;
    private Context context;
    private final ThemeStyler theme;
    /**
     * One loader is shared by every row, for both the user and the company avatars.
     */
    private final AvatarLoader avatarLoader;

    public CompanyMessageAdapter(Context context, CompanyMessageList messages, OrganisationLevel level) {
        this.messages = messages;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.theme = new ThemeStyler(context, level);
        this.avatarLoader = new AvatarLoader();
    }

    @Override
    public int getItemCount() {
        // The row count is the full message list; there is no filtering here.
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds for each position.
        bindMessage((CompanyMessageViewHolder) holder, position);
    }

    public CompanyMessageViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.company_message_item, parent, false);
        return new CompanyMessageViewHolder(itemView);
    }

    public void bindMessage(final CompanyMessageViewHolder holder, int position) {
        // Position maps directly into messages, valid from 0 to size()-1.
        CompanyMessage message = (messages.get(position));
        // Kept on the holder so the click listener opens the message bound last.
        holder.message = message;

        holder.subject.setText(message.getSubject());
        holder.body.setText(message.getMessage());
        // The line reads "<user full name> to <company name>", so every message needs a non-null
        // user and company, or binding throws NullPointerException.
        holder.person.setText(message.getUser().getFullName() + " to " + message.getCompany().getName());
        User user = message.getUser();

        // Each avatar is loaded from an image URL together with a name: the user's first name, and
        // the company's name for the company avatar.
        avatarLoader.load(holder.profileImage, user.getPhotoUrl(), user.getFirstName());
        avatarLoader.load(holder.companyImage, message.getCompany().getLogoUrl(), message.getCompany().getName());
    }

    public class CompanyMessageViewHolder extends BaseViewHolder {
        public final TextView subject, body, person;
        private final View card;
        public CompanyMessage message;
        public final AvatarView profileImage;
        public final AvatarView companyImage;

        public CompanyMessageViewHolder(final View view) {
            super(view);
            subject = view.findViewById(R.id.subject);
            body = view.findViewById(com.facebook.R.id.message);
            person = view.findViewById(R.id.person);
            card = view.findViewById(R.id.card);
            profileImage = view.findViewById(R.id.profile_image);
            companyImage = view.findViewById(R.id.company_image);

            // Attached once per holder; the message is read when the card is tapped, not when the
            // listener is created.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CompanyMessageModalActivity.class);
                    // The whole message is passed as its toString form under "company_message",
                    // with the level parcelable under "level".
                    new IntentBuilder(intent).putParcelable("level", level).putString("company_message", message.toString()).apply();
                    context.startActivity(intent);
                }
            });

           applyTheme();
        }

        /**
         * Themes the card and its three text views once per holder, since none of this styling
         * depends on the message.
         */
        public void applyTheme() {
            theme.applyCardAndTexts(card, Arrays.asList(
                    person, body, subject
            ), new ArrayList<>());
        }
    }
}
