/*
 * Builds the tiles of the admin grid and opens the matching admin screen when a tile is tapped.
 * The constructor reads the current app's feature tree from the session's store once. It starts
 * the list with a fixed Notifications tile, then walks the tree depth-first and adds one tile for
 * each admin sub-feature that a feature type maps to. Each tile holds a title, the Feature it came
 * from and an icon resource. Binding tints that icon with the theme colour, and a click picks its
 * target by the tile's title.
 */
package io.aida.plato.activities.admin;

import android.content.Context;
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
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeatureItemList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminFeatureAdapter extends RecyclerView.Adapter {
    /**
     * Maps a tile title to the activity that a click opens. Only the Notifications branch and the
     * final else branch of onClick look titles up here.
     */
    private static final Map<String, Class> activityByFeature = new HashMap<String, Class>() {{
        put("Notifications", AdminNotificationsModalActivity.class);
        put("Polls", AdminPollsModalActivity.class);
    }};
    /**
     * Icons are looked up by tile title, which is the sub-feature name, not by the feature type.
     */
    private static final Map<String, Integer> iconByFeature = new HashMap<String, Integer>() {{
        put("Notifications", R.drawable.notifications);
        put("Polls", R.drawable.polls);
        put("Preview", R.drawable.admin_preview);
        put("Check-In", R.drawable.admin_checkin);
    }};
    /**
     * Maps a feature type to the titles of the admin tiles it yields; a "Polls" feature yields one
     * "Polls" tile, and any type not listed yields none. A title added here also needs an entry in
     * activityByFeature, because the final click branch opens whatever class that map returns for
     * the title.
     */
    private static final Map<String, List<String>> subFeaturesByFeature = new HashMap<String, List<String>>() {{
        put("Polls", new ArrayList<String>() {{ add("Polls"); }});
    }};

    private OrganisationLevel session;
    private final LayoutInflater inflater;
    private Context context;
    private final ThemeStyler cardHelper;
    private List<FeatureItem> items;

    public AdminFeatureAdapter(Context context, OrganisationLevel session) {
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.cardHelper = new ThemeStyler(context, session);
        // Items are built once, so later changes in the store show up only when a new adapter is
        // created.
        this.items = buildItems(session.createStore(context).current().getFeatures());
    }

    private List<FeatureItem> buildItems(FeatureItemList itemList) {
        List<FeatureItem> items = new ArrayList<>();
        // Notifications comes first and carries a null Feature, because its screen is not tied to
        // any one feature.
        items.add(new FeatureItem("Notifications", null, iconByFeature.get("Notifications")));

        addFeatures(itemList, items);

        return items;
    }

    // Walks feature groups recursively and adds an entry for every admin sub feature
    private void addFeatures(FeatureItemList itemList, List<FeatureItem> items) {
        // Each feature is checked for admin tiles and is also descended into if it is a group. For
        // example, [Polls A, Group[Polls B]] gives Notifications, Polls(A), Polls(B) in that
        // order.
        for(Feature feature: itemList) {
            if(subFeaturesByFeature.keySet().contains(feature.getFeatureType())) {
                for(String sub: subFeaturesByFeature.get(feature.getFeatureType())) {
                    items.add(new FeatureItem(sub, feature, iconByFeature.get(sub)));
                }
            }
            if(feature.getFeatureType().equals("FeatureGroup")) {
                addFeatures(feature.getSubFeatures(), items);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFeatureHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder resultCardHolder, int position) {
        bindFeature((FeatureViewHolder)resultCardHolder, position);
    }

    public FeatureViewHolder createFeatureHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the view to the RecyclerView.
        final FeatureViewHolder holder = new FeatureViewHolder(inflater.inflate(R.layout.feature_thumbnail, parent, false));
        return holder;
    }

    public void bindFeature(FeatureViewHolder featureHolder, final int position) {
        final FeatureItem item = items.get(position);
        // The holder keeps its bound item so that onClick acts on the tile now shown, since
        // holders are reused across positions.
        featureHolder.item = item;

        // The icon is tinted to the text-on-primary colour so that it matches the title on the
        // primary-coloured card.
        Bitmap bitmap = ImageUtils.tintedBitmap(context, item.iconRes, cardHelper.textOnPrimaryColor());
        featureHolder.thumbnail.setImageBitmap(bitmap);
        featureHolder.titleView.setText(item.title);

        // Card styling is applied again on every bind, not only when the holder is created.
        featureHolder.applyCardStyle();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder is its own click listener, and it reads the item last bound into it.
     */
    public class FeatureViewHolder extends BaseViewHolder implements View.OnClickListener {
        public View itemView;
        public ImageView thumbnail;
        public TextView titleView;
        public FeatureItem item;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.thumbnail = (ImageView) this.itemView.findViewById(R.id.image);
            this.titleView = (TextView) this.itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatch is by tile title. Preview and Check-In have their own branches, and any
            // other title falls to the last branch.
            if(item.title.equals("Preview")) {
                Intent i = new Intent(context, FirstTimeDownloadActivity.class);
                IntentBuilder ib = new IntentBuilder(i);
                ib.putParcelable("level", session);
                // Preview opens the download screen for the same level, with "reload" set to true.
                ib.putBoolean("reload", true);
                ib.apply();
                context.startActivity(i);
            } else if(item.title.equals("Check-In")) {
                Toasts.showToast(context, "Coming Soon!");
            } else if(item.title.equals("Notifications")) {
                // The Notifications screen gets only the level, because its tile has no Feature to
                // take an id from.
                Intent i = new Intent(context, activityByFeature.get(item.title));
                IntentBuilder ib = new IntentBuilder(i);
                ib.putParcelable("level", session);
                ib.apply();
                context.startActivity(i);
            } else {
                // Any other title, such as "Polls", passes the id of its source Feature as
                // "feature_id"; AdminPollsModalActivity reads that extra in onCreate. The Feature
                // is null only for the Notifications tile, which is handled above.
                Intent i = new Intent(context, activityByFeature.get(item.title));
                IntentBuilder ib = new IntentBuilder(i);
                ib.putParcelable("level", session);
                ib.putString("feature_id", item.feature.getId());
                ib.apply();
                context.startActivity(i);
            }
        }

        public void applyCardStyle() {
            // The title is the only primary text on the card, and the list of secondary texts is
            // empty.
            cardHelper.applyPrimaryWithTexts(itemView, Arrays.asList(titleView), new ArrayList<TextView>());
        }
    }

    /**
     * A tile: its display title, which is also its click key, the source Feature, and an icon
     * drawable id.
     */
    class FeatureItem {
        String title;
        Feature feature;
        Integer iconRes;

        public FeatureItem(String title, Feature feature, Integer iconRes) {
            this.title = title;
            this.feature = feature;
            this.iconRes = iconRes;
        }
    }

}
