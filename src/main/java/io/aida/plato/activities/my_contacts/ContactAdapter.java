/*
 * Lists contacts as cards in a RecyclerView, each built from an Annotation and the User it wraps.
 * Binding fills the name and avatar and the optional status, designation and company lines. It
 * hides the separator under the last card and shows a colored hot, warm or cold tag chosen by the
 * annotation's category. Colors and tinted icons are made once in the constructor and reused for
 * every card. Tapping a card opens AddContactModalActivity for that contact, and that activity
 * hands the same extras to its fragment.
 */
package io.aida.plato.activities.my_contacts;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Annotation;
import io.aida.plato.model.AnnotationList;
import io.aida.plato.model.User;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;

import java.util.Arrays;

public class ContactAdapter extends RecyclerView.Adapter {


    private final AnnotationList annotationList;
    private final LayoutInflater inflater;
    private Context context;
    private OrganisationLevel level;
    private AnnotationList contacts;
    private String featureId;
    private StringResolver localizer;
    private final ThemeStyler styler;
    private AvatarLoader avatarLoader;
    /**
     * Category colors are parsed once; the same values tint the icons below and color the tag
     * backgrounds during binding.
     */
    private final int hotColor, warmColor, coldColor;
    private final Bitmap hotIcon, warmIcon,  coldIcon;

    public ContactAdapter(Context context, AnnotationList annotationList, OrganisationLevel level, String featureId, StringResolver localizer) {
        this.context = context;
        this.annotationList = annotationList;
        // The adapter binds and counts from this copy, not from annotationList.
        this.contacts = annotationList.copy();
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.featureId = featureId;
        this.localizer = localizer;
        this.styler = new ThemeStyler(context, level);
        this.avatarLoader = new AvatarLoader();
        this.hotColor = this.styler.parseColor("#e74c3c");
        this.warmColor = this.styler.parseColor("#f1c40f");
        this.coldColor = this.styler.parseColor("#2980b9");
        this.hotIcon = ImageUtils.tintedBitmap(context, R.drawable.hot_filled, this.hotColor);
        this.warmIcon = ImageUtils.tintedBitmap(context, R.drawable.warm_filled, this.warmColor);
        this.coldIcon = ImageUtils.tintedBitmap(context, R.drawable.cold_filled, this.coldColor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((ContactHolder) holder, position);
    }

    public ContactHolder createHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(inflater.inflate(R.layout.my_contact_card, parent, false));
    }


    public void bindHolder(final ContactHolder holder, int position) {
        Annotation annotation = this.contacts.get(position);
        User user = annotation.getUser();
        holder.contact = annotation;
        holder.nameText.setText(user.getFullName());
        this.avatarLoader.load(holder.avatar, user.getPhotoUrl(), user.getFirstName());

        // Each optional line is hidden when empty and shown again otherwise, because a recycled
        // card may carry the previous contact's visibility.
        if(StringUtils.isNotEmpty(user.getStatus())) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(user.getStatus());
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(user.getDesignation())) {
            holder.designationText.setVisibility(View.VISIBLE);
            holder.designationText.setText(user.getDesignation());
        } else {
            holder.designationText.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(user.getCompany())) {
            holder.companyText.setVisibility(View.VISIBLE);
            holder.companyText.setText(user.getCompany());
        } else {
            holder.companyText.setVisibility(View.GONE);
        }

        // Only the last card hides its separator; with 5 contacts, position 4 hides it and
        // positions 0 to 3 show it.
        if(position == this.contacts.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        // Reset to visible first because the final else branch hides it, and this holder may have
        // been hidden for an earlier contact.
        holder.tagContainer.setVisibility(View.VISIBLE);

        // Category 1 is hot, 2 is warm and 3 is cold; any other value hides the tag. The cast
        // requires the tag container's background to be a GradientDrawable.
        if(annotation.getCategory() == 1) {
            ((GradientDrawable) holder.tagContainer.getBackground()).setColor(this.hotColor);
            holder.tagImage.setImageBitmap(this.hotIcon);
            holder.tagTitle.setText(this.localizer.getString("my_contacts.labels.hot"));
        } else if(annotation.getCategory() == 2) {
            ((GradientDrawable) holder.tagContainer.getBackground()).setColor(this.warmColor);
            holder.tagImage.setImageBitmap(this.warmIcon);
            holder.tagTitle.setText(this.localizer.getString("my_contacts.labels.warm"));
        } else if(annotation.getCategory() == 3) {
            ((GradientDrawable) holder.tagContainer.getBackground()).setColor(this.coldColor);
            holder.tagImage.setImageBitmap(this.coldIcon);
            holder.tagTitle.setText(this.localizer.getString("my_contacts.labels.cold"));
        } else {
            holder.tagContainer.setVisibility(View.GONE);
        }


    }


    public class ContactHolder extends BaseViewHolder {
        /**
         * Set on each bind, so openContact sends whichever annotation is currently bound.
         */
        public Annotation contact;

        public final TextView nameText;
        public final TextView statusText;
        public final TextView designationText;
        public final TextView companyText;
        public final AvatarView avatar;
        private final View view;
        private final View separator;
        private final RelativeLayout tagContainer;
        private final View tagCard;
        private final ImageView tagImage;
        private final TextView tagTitle;

        public ContactHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.nameText = (TextView) this.view.findViewById(R.id.name);
            this.statusText = (TextView) this.view.findViewById(R.id.status);
            this.designationText = (TextView) this.view.findViewById(R.id.designation);
            this.companyText = (TextView) this.view.findViewById(R.id.company);
            this.avatar = (AvatarView) this.view.findViewById(com.facebook.R.id.image);
            this.separator = this.view.findViewById(R.id.card_separator);
            this.tagContainer = (RelativeLayout) this.view.findViewById(R.id.tag_container);
            this.tagCard = this.view.findViewById(R.id.tag_image_card);
            this.tagImage = (ImageView) this.view.findViewById(R.id.tag_image);
            this.tagTitle = (TextView) this.view.findViewById(R.id.tag_title);
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContact();
                }
            });
            applyStyle();
        }

        private void openContact() {
            // The contact is sent as its toString form along with the level and feature id;
            // AddContactModalActivity copies contact and feature_id into its fragment's arguments.
            Intent intent = new Intent(context, AddContactModalActivity.class);
            new IntentBuilder(intent)
                    .putParcelable("level", level)
                    .putString("contact", contact.toString())
                    .putString("feature_id", featureId)
                    .apply();
            context.startActivity(intent);
        }

        public void applyStyle() {
            styler.applyCardAndTexts(this.view, Arrays.asList(this.statusText, this.designationText, this.companyText), Arrays.asList(this.nameText, this.tagTitle));
            // Set after applyCardAndTexts, so this color and the separator color are the ones left
            // in place.
            this.tagTitle.setTextColor(styler.fallbackColor1());
            this.separator.setBackgroundColor(styler.textOnCardColor());
            ((GradientDrawable) this.tagCard.getBackground()).setColor(styler.fallbackColor1());
        }
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();
    }
}
