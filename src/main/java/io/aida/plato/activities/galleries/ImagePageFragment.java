/*
 * Displays one gallery image and its caption. The "url" and "caption" arguments come from
 * ImagesPagerAdapter. Picasso loads the URL into the image, and the caption is shown in the
 * regular typeface.
 */
package io.aida.plato.activities.galleries;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.util.FontUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class ImagePageFragment extends Fragment {

    /**
     * Android re-creates fragments through a public no-argument constructor, so all page data must
     * come through the arguments Bundle.
     */
    public ImagePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = getArguments().getString("url");

        String caption = getArguments().getString("caption");

        View atomsView = getLayoutInflater(savedInstanceState).inflate(R.layout.image_item, container, false);
        ImageView image = (ImageView) atomsView.findViewById(R.id.image);

        TextView captionView = (TextView) atomsView.findViewById(R.id.caption);

        // The caption is shown only when the URL is non-empty. An empty URL leaves both views
        // exactly as inflated.
        if (StringUtils.isNotEmpty(url)){

            Picasso.get().load(Uri.parse(url)).into(image);

            if (StringUtils.isNotEmpty(caption)){
                captionView.setTypeface(FontUtils.loadRegularTypeface(this.getActivity()));
                captionView.setText(caption);
            }
        }

        return atomsView;

    }
}
