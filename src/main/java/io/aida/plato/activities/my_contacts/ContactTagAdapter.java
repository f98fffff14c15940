/*
 * Shows contact tags as cards, each with its image or a fallback drawable and its name, at full
 * opacity when selected and half opacity when not. The selected list is shared with the owning
 * AddContactFragment. A tap toggles the tag in that list, hands the list back through
 * setSelectedTags and redraws every card. In read-only mode taps change nothing, so the cards only
 * show the selection passed in.
 */
package io.aida.plato.activities.my_contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.ContactList;
import io.aida.plato.model.ContactTag;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactTagAdapter extends RecyclerView.Adapter {


    private final LayoutInflater inflater;
    /**
     * This initializer is replaced by the constructor argument, and the adapter then edits that
     * list in place.
     */
    private ContactList selectedTags = new ContactList();
    private final ContactList tags;
    private Context context;
    private OrganisationLevel level;
    private AddContactFragment ownerFragment ;
    private boolean readOnly;
    private final ThemeStyler styler;

    public ContactTagAdapter(Context context, ContactList tags, ContactList selectedTags, OrganisationLevel level, AddContactFragment ownerFragment, boolean readOnly) {
        this.context = context;
        this.tags = tags;
        this.selectedTags = selectedTags;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.ownerFragment = ownerFragment;
        this.readOnly = readOnly;
        this.styler = new ThemeStyler(context, level);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TagHolder) holder, position);
    }

    public TagHolder createHolder(ViewGroup parent, int viewType) {
        return new TagHolder(inflater.inflate(R.layout.my_contact_tag_thumbnail_item, parent, false));
    }


    public void bindHolder(final TagHolder holder, int position) {
        ContactTag tag = this.tags.get(position);
        holder.tag = tag;
        // Tags without an image URL load the bundled drawable, so a recycled image view gets a new
        // picture in both cases.
        if(StringUtils.isNotEmpty(tag.getImageUrl())) {
            Picasso.get().load(tag.getImageUrl()).into(holder.photo);
        } else {
            Picasso.get().load(R.drawable.sponsors).into(holder.photo);
        }
        holder.nameText.setText(tag.getName());
        // Membership is tested on the list itself, so the result depends on how ContactList
        // compares tags.
        if(this.selectedTags.contains(tag)) {
            holder.card.setAlpha(1.0f);
        } else {
            holder.card.setAlpha(0.5f);
        }


    }


    public class TagHolder extends BaseViewHolder {
        public ContactTag tag;

        public final ImageView photo;

        private final RelativeLayout card;

        public final TextView nameText;

        private final View view;

        public TagHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.photo = (ImageView) this.view.findViewById(com.facebook.R.id.image);
            this.card = (RelativeLayout) this.view.findViewById(R.id.profile_card);
            this.nameText = (TextView) this.view.findViewById(com.facebook.R.id.title);
            applyStyle();
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tag: it is removed if present and added if not.
                    if(!readOnly) {
                        if(selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                        } else {
                            selectedTags.add(tag);
                        }
                        ownerFragment.setSelectedTags(selectedTags);
                        // Rebinds every visible card even though only this card's alpha changes.
                        ContactTagAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

        public void applyStyle() {
            styler.applyCardAndTexts(this.card, Arrays.asList(this.nameText), new ArrayList<>());
        }
    }


    @Override
    public int getItemCount() {
        return this.tags.size();
    }
}
