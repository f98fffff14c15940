/*
 * Shows one text view with a fixed paragraph of text on a background color taken from the "color"
 * argument, which createColorFragment in FeatureFragmentFactory fills from a color resource.
 * onCreate reads the color, setupViews finds the view, and refresh applies the color and the text.
 */
package io.aida.plato.components.fragments;

import android.os.Bundle;
import android.widget.TextView;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ColorFragment extends ItemFragment {

    /**
     * Packed ARGB color; Bundle.getInt yields 0, a fully transparent color, when the "color"
     * argument was never set.
     */
    int color;

    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        color = getArguments().getInt("color");
    }

    @Override
    protected void reload(boolean quiet) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dummy_fragment;
    }

    @Override
    public void setupViews() {
        textView = (TextView) getView().findViewById(R.id.text1);
    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {
        // textView is assigned only in setupViews, so setupViews must have run before refresh or
        // this line throws a NullPointerException.
        textView.setBackgroundColor(color);
        textView.setText("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nulla ornare blandit odio. Vivamus tellus sem, viverra ac ex non, faucibus laoreet nunc. Praesent sapien ipsum, elementum quis diam quis, egestas ultricies augue. Vestibulum auctor interdum dolor, vel ultrices augue varius nec. Proin in nulla volutpat, blandit nibh non, imperdiet metus. Etiam sed facilisis sem, vitae tincidunt tortor. Suspendisse suscipit mollis sollicitudin. Sed at lobortis enim, nec fermentum ipsum. Donec lacinia sem nec tellus eleifend suscipit. In placerat, augue ut accumsan sagittis, erat orci accumsan felis, vel maximus purus risus sed elit. Etiam sit amet ante sed felis hendrerit dictum. Vivamus convallis mi at mauris vulputate hendrerit. Sed arcu diam, mattis sit amet massa eu, pharetra sollicitudin diam.");

    }

    @Override
    protected void bindContent() {
        // No content is fetched for this fragment, so the progress indicator is hidden as soon as
        // binding starts.
        hideProgress();
    }
}
