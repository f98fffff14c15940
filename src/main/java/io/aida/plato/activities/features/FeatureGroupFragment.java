/*
 * Shows the sub-features of one feature group as a three-column grid of tiles. onCreate parses the
 * group from the "feature_group" argument as JSON. bindContent builds the grid from its visible
 * sub-features and hides progress. A tile click opens the modal intent that
 * FeatureFragmentFactory2 creates for that tile's feature. The adapter and holder are inner
 * classes, so they use the fragment's activity, palette and level directly.
 */
package io.aida.plato.activities.features;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.FeatureFragmentFactory2;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeatureItemList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

// The features of a feature group as a grid of tiles, each opening its feature
public class FeatureGroupFragment extends StarterFragment {

    private Feature featureGroup;
    private RecyclerView recyclerView;
    private View container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "feature_group" argument must hold the group's JSON; it is parsed once, here.
        featureGroup = new Feature(JsonParser.parse(getArguments().getString("feature_group")));
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        container = getView().findViewById(R.id.container);
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void bindContent() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The list is set once per bindContent and does not change afterwards.
        recyclerView.setHasFixedSize(true);
        // Only sub-features returned by getVisible become tiles.
        recyclerView.setAdapter(newAdapter(new FeatureTileAdapter(featureGroup.getSubFeatures().getVisible())));
        hideProgress();
    }

    @Override
    public void refresh() {
        palette.applyGradient(container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_groups_grid;
    }

    private class FeatureTileAdapter extends RecyclerView.Adapter<FeatureTileHolder> {

        private final FeatureItemList features;

        FeatureTileAdapter(FeatureItemList features) {
            this.features = features;
        }

        @Override
        public FeatureTileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FeatureTileHolder(LayoutInflater.from(getActivity()).inflate(R.layout.feature_thumbnail, parent, false));
        }

        @Override
        public void onBindViewHolder(FeatureTileHolder holder, int position) {
            Feature feature = features.get(position);
            // Set on each bind, so the holder's single click listener opens the feature currently
            // shown.
            holder.feature = feature;
            holder.titleView.setText(feature.getName());
            // The icon bitmap is created afresh on every bind, not cached here.
            holder.thumbnail.setImageBitmap(FeatureFragmentFactory2.createNavIcon(getActivity(), palette, feature, false));
            // Palette colours are applied on each bind, since recycled tiles can be shown again.
            palette.applyPrimaryWithTexts(holder.itemView, Arrays.asList(holder.titleView), new ArrayList<TextView>());
        }

        @Override
        public int getItemCount() {
            return features.size();
        }
    }

    /**
     * The holder is its own click listener, registered once in the constructor.
     */
    private class FeatureTileHolder extends BaseViewHolder implements View.OnClickListener {

        final ImageView thumbnail;
        final TextView titleView;
        Feature feature;

        FeatureTileHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the feature bound last to this holder.
            startActivity(FeatureFragmentFactory2.createFeatureModalIntent(getActivity(), level, feature));
        }
    }
}
