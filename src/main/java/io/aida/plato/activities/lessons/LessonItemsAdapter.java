/*
 * Builds the mixed list of one lesson's items: presentation rows are view type 0, assessment rows
 * type 1 and survey rows type 2, each drawn by its own view holder. The constructor builds the
 * shared tinted icons, services, strings and LessonOptions once and hands them to every holder it
 * creates. getItemViewType and onBindViewHolder both work out the kind from lessonItems at the
 * position, and an item of none of the three kinds throws IllegalStateException.
 */
package io.aida.plato.activities.lessons;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.assessment.AssessmentViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.presentations.PresentationViewHolder;
import io.aida.plato.activities.surveys.SurveyViewHolder;
import io.aida.plato.components.feed.ComparableListAdapter;
import io.aida.plato.model.Feature;
import io.aida.plato.model.LessonItem;
import io.aida.plato.model.LessonItemCollection;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.repository2.PresentationLikesService;
import io.aida.plato.repository2.SurveyAnswerRepository;
import io.aida.plato.util.ImageUtils;

public class LessonItemsAdapter extends ComparableListAdapter<LessonItem,RecyclerView.ViewHolder> {

    private LessonItemCollection lessonItems;
    private final LayoutInflater inflater;
    private Context context;
    private ThemeStyler theme;
    final private OrganisationLevel level;
    final private String featureId;
    private final Bitmap likeIcon;
    private final Bitmap commentsIcon;
    private final Bitmap likeFilledIcon;
    private final PresentationLikesService likesService;
    private final AssessmentResultsService assessmentService;
    private final SurveyAnswerRepository surveyRepository;
    private StringResolver strings;
    private final LessonOptions options;


    public LessonItemsAdapter(Context context, OrganisationLevel level, String featureId, LessonItemCollection lessonItems){
        // The collection goes to ComparableListAdapter and is also kept here for indexing and
        // counting, so both refer to the same items.
        super(lessonItems);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.lessonItems = lessonItems;
        inflater = LayoutInflater.from(context);
        theme = new ThemeStyler(context,level);
        // Each icon is tinted with the theme's secondary colour once and shared by every
        // presentation row instead of being tinted per row.
        likeIcon = ImageUtils.tintedBitmap(context, R.drawable.like, theme.secondaryColor());
        commentsIcon = ImageUtils.tintedBitmap(context, R.drawable.comments, theme.secondaryColor());
        likeFilledIcon = ImageUtils.tintedBitmap(context, R.drawable.like_filled, theme.secondaryColor());
        likesService = new PresentationLikesService(context,level,featureId);
        assessmentService = new AssessmentResultsService(context,featureId,level);
        surveyRepository = new SurveyAnswerRepository(context,featureId,level);
        strings = new StringResolver(context,level);
        // The feature is looked up by featureId in the current organisation store so that its
        // config can drive the like and comment options.
        Feature feature = level.createStore(context).current().getFeatureById(featureId);
        options = new LessonOptions(feature.getConfig());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup annotatedGroup, int viewType)   {
        if(viewType == 0)
        {
            // Whether likes and comments show comes from LessonOptions, which treats a missing key
            // as true.
            PresentationViewHolder pvh = new PresentationViewHolder(inflater.inflate(R.layout.presentation_item, annotatedGroup, false), context, level, featureId, likesService, this.theme, strings,
                    likeIcon, commentsIcon, likeFilledIcon, options.showLikes(), options.showComments());
            return pvh;
        }
        else if(viewType == 1)
        {
            return new AssessmentViewHolder(inflater.inflate(R.layout.assessments_item, annotatedGroup, false),context,level,featureId,assessmentService,this.theme,strings);
        }
        else if (viewType == 2)
        {
            return new SurveyViewHolder(inflater.inflate(R.layout.surveys_item, annotatedGroup, false),context,level,featureId,surveyRepository,this.theme,strings);
        }
        else
        {
            // Only reachable if a view type other than 0, 1 or 2 is requested; getItemViewType
            // itself throws before producing any other value.
            throw new IllegalStateException("Unknown kind of lsson item");
        }
    }

    @Override
    public int getItemViewType(int position) {
        LessonItem item = lessonItems.get(position);
        if (item.isPresentation()) {
            return 0;
        } else if(item.isAssessment()) {
            return 1;
        } else if (item.isSurvey()) {
            return 2;
        }
        else {
            throw new IllegalStateException("Unknown kind of lesson item");
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder annotatedHolder, int i)  {
        LessonItem lessonItem = lessonItems.get(i);
        // The type is worked out again here rather than read from the holder, so it has to agree
        // with the type onCreateViewHolder used for this holder.
        if(getItemViewType(i) == 0)
        {
            PresentationViewHolder pres = (PresentationViewHolder)annotatedHolder;
            // Action visibility is updated before binding, and the time is hidden after binding,
            // so each row shows a kind heading instead of a time.
            pres.updateActionVisibility();
            pres.bind(lessonItem.getPresentation());
            pres.hideTime();
            pres.setHeading(strings.getString("lesson.labels.presentation"));
        }
        else if(getItemViewType(i) == 1)
        {
            AssessmentViewHolder assessment = (AssessmentViewHolder)annotatedHolder;
            // Assessment and survey rows follow the same bind, hide time and heading steps, each
            // with its own heading key.
            assessment.bind(lessonItem.getAssessment());
            assessment.hideTime();
            assessment.showHeading(strings.getString("lesson.labels.assessment"));
        }
        else if(getItemViewType(i) == 2)
        {
            SurveyViewHolder survey = (SurveyViewHolder)annotatedHolder;
            survey.bind(lessonItem.getSurvey());
            survey.hideTime();
            survey.showHeading(strings.getString("lesson.labels.survey"));
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the same collection that getItemViewType and onBindViewHolder index
        // into.
        return lessonItems.size();
    }
}
