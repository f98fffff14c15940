/*
 * Base fragment for screens that show one item of a feature. The item is named by a feature id
 * plus either an item name or an item id, all taken from the fragment arguments. onCreate
 * validates those arguments. initViews finds the loading and retry overlays, hides both, themes
 * them with the palette and wires the retry button. Subclasses implement reload, which both the
 * retry button and pull-to-refresh call with forceReload true, and refresh does nothing here.
 */
package io.aida.plato.activities.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ItemFragment extends StarterFragment {

    protected String className2 = this.getClass().getName();
    protected String featureId2, itemId2, itemName;

    protected View loadingOverlay, retryOverlay;
    protected ProgressWheel progressWheel2;
    protected Button retryButton;

    private View loadingContainer, retryContainer;
    private TextView loadingText, retryText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, so the fragment has to be created with a bundle carrying
        // "feature_id" and "item" or "item_id".
        Bundle args = getArguments();
        itemName = args.getString("item");
        featureId2 = args.getString("feature_id");
        itemId2 = args.getString("item_id");

        if(StringUtils.isEmpty(featureId2))
            throw new RuntimeException(String.format("FeatureId should be present- level : %s", level));

        // At least one of item name and item id must be non-empty. For example, item_id "42" with
        // no item passes, while neither key set throws.
        if(StringUtils.isEmpty(itemName) && StringUtils.isEmpty(itemId2))
            throw new RuntimeException(String.format("One of item or itemId should be present- featureId : %s, level : %s", featureId2, level));

    }

    @Override
    protected void initViews() {
        super.initViews();

        // This uses getView, so it must run after the fragment view exists. Each id must exist in
        // the layout, or the later setVisibility, setOnClickListener and setBarColor calls throw
        // NullPointerException.
        loadingOverlay = getView().findViewById(R.id.loading_overlay);
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingText = (TextView) getView().findViewById(R.id.loading_text);

        retryOverlay = getView().findViewById(R.id.retry_overlay);
        retryContainer = getView().findViewById(R.id.retry_container);
        retryText = (TextView) getView().findViewById(R.id.retry_text);

        retryButton = (Button) getView().findViewById(R.id.retry);


        // Both overlays start hidden. They are protected fields so subclasses can toggle them.
        loadingOverlay.setVisibility(View.GONE);

        retryOverlay.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry always forces a reload rather than reusing cached data.
                reload(true);
            }
        });

        progressWheel2 = (ProgressWheel) getView().findViewById(R.id.progress_wheel);

        palette.applySecondaryButtons(Arrays.asList(retryButton));

        palette.applyCardAndTexts(retryContainer, Arrays.asList(retryText), new ArrayList<>());
        palette.applyCardAndTexts(loadingContainer, Arrays.asList(loadingText), new ArrayList<>());

        // The wheel takes the card text colour, so it contrasts with the loading card themed just
        // above.
        progressWheel2.setBarColor(palette.textOnCardColor());

    }

    protected abstract void reload(boolean forceReload);

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // The refresh handler is not passed on; reload receives only the force flag.
        reload(true);
    }



    @Override
    public void refresh() {
    }
}
