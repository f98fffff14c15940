/*
 * Feeds a RecyclerView with a level's language list. The row whose language matches the selected
 * code gets a check icon tinted with the theme's card text color. Tapping a row makes its code the
 * selection and rebinds all rows, so the check moves to the rows that match the new code. The
 * owner reads the choice back through getCurrentCode.
 */
package io.aida.plato.activities.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.LanguageItem;
import io.aida.plato.model.LanguageList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageAdapter extends RecyclerView.Adapter {

    private Context context;
    private OrganisationLevel level;
    private LanguageList languages;
    private final LayoutInflater inflater;
    private final ThemeStyler themeHelper;
    /**
     * Tinted once in the constructor and shared by every row, not re-tinted on each bind.
     */
    private Bitmap checkBitmap;
    /**
     * Starts as the code given to the constructor and is replaced on each tap. The fragment checks
     * it for emptiness before applying.
     */
    private String selectedCode;

    public class LanguageViewHolder extends BaseViewHolder implements View.OnClickListener {

        public TextView titleView;

        public View itemView;

        /**
         * Reassigned on every bind because holders are reused, so onClick always reads the
         * language currently shown in this row.
         */
        public LanguageItem language;

        private final ImageView selectedIcon;

        public LanguageViewHolder(View view) {
            super(view);
            itemView = view;


            titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected);


            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The previously checked row's position is not tracked, so the whole data set is
            // rebound and each row checks matches again.
            selectedCode = language.getCode();
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {


        // viewType is passed along, but createLanguageViewHolder always inflates the same
        // language_thumbnail layout.
        return createLanguageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindLanguageViewHolder((LanguageViewHolder) holder, pos);
    }

    public LanguageAdapter(Context context,
                                            OrganisationLevel level,
                                            LanguageList languages,
                                            String selectedCode) {
        this.level = level;
        this.languages = languages;
        this.selectedCode = selectedCode;
        inflater = LayoutInflater.from(context);
        this.context = context;
        themeHelper = new ThemeStyler(context, level);
        checkBitmap = ImageUtils.tintedBitmap(context, R.drawable.modal_ok, themeHelper.textOnCardColor());

    }

    public LanguageViewHolder createLanguageViewHolder(ViewGroup parent,
                                                                     int viewType) {

        LanguageViewHolder vh = null;


        View item = inflater.inflate(R.layout.language_thumbnail, parent, false);
        vh = new LanguageViewHolder(item);

        return vh;



    }

    public void bindLanguageViewHolder(LanguageViewHolder holder, int pos) {
        holder.language = languages.get(pos);
        holder.titleView.setText(holder.language.getName());
        // Theme colors are applied on every bind because a recycled holder may come from another
        // position.
        themeHelper.applyCardAndTexts(holder.itemView, Arrays.asList(holder.titleView), new ArrayList<TextView>());

        if (holder.language.matches(selectedCode)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setImageBitmap(checkBitmap);
        }else{
            // GONE, not INVISIBLE, so unselected rows do not keep space for the icon.
            holder.selectedIcon.setVisibility(View.GONE);
        }

    }

    public String getCurrentCode(){
        return selectedCode;
    }



    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor; the adapter keeps no copy of
        // its own.
        return languages.size();
    }


}
