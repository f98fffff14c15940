/*
 * Modal screen that shows one image, loaded by Picasso from the "url" intent extra into the
 * layout's image view, with the header action button hidden and a fixed "Image" title.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.R;
import com.squareup.picasso.Picasso;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.components.aspectviews.PicassoImageTarget;

public class ShowImageModalActivity extends ModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");
        // R here is com.facebook.R from the imports, so the image id and the fade-in animation
        // come from that class, while the layout and the exit animation use the app's fully
        // qualified R.
        ImageView imageView = (ImageView) findViewById(R.id.image);
        Picasso.get().load(url).into(new PicassoImageTarget(this, imageView, true));
        hideActionButton();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.layout.show_image;
    }

    @Override
    protected String getHeaderTitle() {
        return "Image";
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }
}
