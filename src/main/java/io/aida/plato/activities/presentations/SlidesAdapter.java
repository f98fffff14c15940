/*
 * Lists a feature's slides as cards in a RecyclerView and opens SlidesModalActivity at the tapped
 * slide. The constructor takes the slide list from the FeatureContent and tints two placeholder
 * bitmaps once; every holder then reuses them. onCreateViewHolder inflates and styles a card, and
 * onBindViewHolder passes the slide at a position to the holder and records that position. A tap
 * on a card builds an intent that carries the level, the feature id, the recorded position and the
 * presentation as text.
 */
package io.aida.plato.activities.presentations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.model.FeatureContent;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.Slide;
import io.aida.plato.model.SlideList;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SlidesAdapter extends RecyclerView.Adapter<SlidesAdapter.SlideViewHolder> {

    private final SlideList slides;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;
    private Context context;
    private final FeatureContent feature;
    private final Bitmap videoPlaceholder;
    private final Bitmap galleryPlaceholder;
    private final Notification3 presentation;
    private String featureId;
    private OrganisationLevel level;

    public SlidesAdapter(Context context, OrganisationLevel level, String featureId, Notification3 presentation, FeatureContent content) {
        this.featureId = featureId;
        this.slides = content.getSlideList();
        this.feature = content;
        this.presentation = presentation;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = new ThemeStyler(context,level);
        // Tinted once here and shared by all cards: the gallery placeholder in the text-on-card
        // color, the video placeholder in fallbackColor1.
        this.galleryPlaceholder = ImageUtils.tintedBitmap(context, R.drawable.gallery_selected, this.styler.textOnCardColor());
        this.videoPlaceholder = ImageUtils.tintedBitmap(context, R.drawable.video_call_filled, this.styler.fallbackColor1());
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int position) {
        bindSlide(holder, position);
    }

    public SlideViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.slides_card, parent, false);

        return new SlideViewHolder(view);
    }

    public void bindSlide(SlideViewHolder holder, int position) {
        Slide albumSlide = slides.get(position);
        holder.bindData(albumSlide);
        // The position is stored on the holder because its click listener is created only once;
        // after recycling, a tap still opens the slide the card now shows.
        holder.boundPosition = position;
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    public class SlideViewHolder extends BaseViewHolder {
        public View view;
        public Slide slide;
        private final TextView nameView;
        private final TextView subtextView;
        private final View container;
        private final RelativeLayout videoImageView;
        private final ImageView videoImage;
        private final ImageView slideImage;
        /**
         * Adapter position from the latest bind; the click listener reads it to choose the
         * starting slide.
         */
        private int boundPosition;
        public View separator;

        public SlideViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.container = view.findViewById(R.id.container);
            this.videoImageView = (RelativeLayout) view.findViewById(R.id.video_image_view);
            this.videoImage = (ImageView) view.findViewById(R.id.video_image);
            this.slideImage = (ImageView) view.findViewById(R.id.slide_image);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.subtextView = (TextView) view.findViewById(R.id.subtext);
            this.separator=view.findViewById(R.id.card_separator);
            bindStyles();
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extra keys match what PresentationSlideFragment.onCreate reads; the
                    // presentation is sent in its toString form, which the fragment parses back as
                    // JSON.
                    Intent intent = new Intent(context, SlidesModalActivity.class);
                    new IntentBuilder(intent).putParcelable("level", level)
                            .putString("feature_id", SlidesAdapter.this.featureId)
                            .putInt("slide_position", boundPosition)
                            .putString("presentation",SlidesAdapter.this.presentation.toString())
                            .apply();
                    context.startActivity(intent);
                }
            });
        }


        /**
         * Runs only once, from the constructor, so colors are set per holder and not applied again
         * on each bind.
         */
        public void bindStyles() {
            //cards
            styler.applyCardAndTexts(container, Arrays.asList(new TextView[]{nameView,subtextView}), new ArrayList<TextView>());
            separator.setBackgroundColor(styler.textOnCardColor());
            videoImageView.setBackgroundColor(styler.fallbackColor6());
        }

        public void bindData(Slide slide) {
            this.slide = slide;
            this.nameView.setText(slide.getTitle());
            this.videoImageView.setVisibility(View.GONE);
            this.subtextView.setText(slide.getSubtext());
            if (slide.isVideo()) {
                if (StringUtils.isNotEmpty(slide.getVideoId())) {
                    this.videoImageView.setVisibility(View.VISIBLE);
                    this.videoImage.setImageBitmap(videoPlaceholder);
                    String url = "http://img.youtube.com/vi/" + slide.getVideoId() + "/0.jpg";
                    Picasso.get().load(url).into(new PicassoImageTarget(SlidesAdapter.this.context, this.slideImage, false));
                } else {
                    this.slideImage.setImageBitmap(videoPlaceholder);
                }

            } else if (slide.isImage()) {
                if (StringUtils.isNotEmpty(slide.getImageUrl())) {
                    Picasso.get().load(slide.getImageUrl()).into(new PicassoImageTarget(SlidesAdapter.this.context, this.slideImage, false));
                } else{
                    this.slideImage.setImageBitmap(galleryPlaceholder);
                }
            }
        }


    }

}
