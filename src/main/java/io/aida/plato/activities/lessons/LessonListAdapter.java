/*
 * Shows lessons from a LearningModuleList as cards in a paged list built on CollectionAdapter, and
 * opens a lesson when its card is tapped. Each holder is themed once when it is created. bind then
 * switches the title band between a gradient over a cover image and a plain themed card, depending
 * on whether the lesson has a cover. The click intent is built by FeatureFragmentFactory from the
 * feature id and the bound lesson's id.
 */
package io.aida.plato.activities.lessons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.ocpsoft.prettytime.PrettyTime;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.model.Lesson;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class LessonListAdapter extends CollectionAdapter<Lesson,LessonListAdapter.LessonViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private ThemeStyler theme;
    final private OrganisationLevel level;
    final private String featureId;
    private final Bitmap likeIcon;
    private final Bitmap commentsIcon;
    private final Bitmap likeFilledIcon;
    private PrettyTime prettyTime;
    protected StringResolver strings;

    public LessonListAdapter(Context context, LearningModuleList learningModules, EndlessScrollListener endlessScrollListener, View view, OrganisationLevel level, String featureId){
        super(context,level,learningModules,endlessScrollListener,view);
        this.prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context,level));
        this.level = level;
        this.featureId = featureId;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.theme = new ThemeStyler(context,level);
        this.likeIcon = ImageUtils.tintedBitmap(context, R.drawable.like, theme.secondaryColor());
        this.commentsIcon = ImageUtils.tintedBitmap(context, R.drawable.comments, theme.secondaryColor());
        this.likeFilledIcon = ImageUtils.tintedBitmap(context, R.drawable.like_filled, theme.secondaryColor());
        strings = new StringResolver(context, level);
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup annotatedGroup, int i)   {
        return new LessonViewHolder(inflater.inflate(R.layout.lesson_item, annotatedGroup, false));
    }

    @Override
    public void onBindViewHolder(LessonViewHolder annotatedHolder, int i)  {
        // Position i indexes the base class's visible items, so any filtering there changes which
        // lesson lands at a position.
        Lesson lesson = getVisibleItems().get(i);
        annotatedHolder.bind(lesson);
    }

    public class LessonViewHolder extends BaseViewHolder {

        public View itemView;
        public Lesson lesson;
        public TextView title;
        public TextView description;
        private final CoverImageView coverImage;
        private final RelativeLayout titleCard;
        private final GradientDrawable gradient;
        public View container;

        public LessonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = itemView.findViewById(R.id.container);
            coverImage = (CoverImageView) itemView.findViewById(R.id.cover_image);
            titleCard = (RelativeLayout) itemView.findViewById(R.id.title_card);
            title = (TextView) itemView.findViewById(com.facebook.R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            // The description view is hidden when the holder is created and nothing in this
            // adapter shows it again.
            description.setVisibility(View.GONE);

            // Each holder gets its own gradient, running from fallbackColor6 at the bottom to
            // fallbackColor7 at the top, with square corners.
            gradient = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {theme.fallbackColor6(), theme.fallbackColor7()});
            gradient.setCornerRadius(0f);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lesson is read when the card is tapped, so the click follows whatever
                    // bind last stored.
                    Intent intent = FeatureFragmentFactory.createIntent(context,level,featureId,lesson.getId());
                    context.startActivity(intent);
                }
            });





            applyTheme();
        }

        public void applyTheme(){
            // The gradient title style set here is the default; bind overrides it for lessons
            // without a cover.
            theme.applyCardAndTexts(container,Arrays.asList(new TextView[]{title,description}),new ArrayList<TextView>());
            titleCard.setBackground(gradient);
            title.setTextColor(theme.fallbackColor1());
        }

        public void bind(Lesson lesson){
            this.lesson = lesson;
            title.setText(lesson.getTitle());
            // Both branches restyle the title band because holders are recycled: the cover branch
            // has to restore the gradient and title colour that a no-cover bind replaced.
            if(lesson.hasCover()){
                coverImage.setVisibility(View.VISIBLE);
                titleCard.setBackground(gradient);
                title.setTextColor(theme.fallbackColor1());
                coverImage.setCover(lesson.getCover());
            } else {
                coverImage.setVisibility(View.GONE);
                // Without a cover, the title band is styled as a card and the title as card text.
                theme.applyCardAndTexts(titleCard, Arrays.asList(new TextView[]{title}), new ArrayList<TextView>());
            }


        }



    }
}
