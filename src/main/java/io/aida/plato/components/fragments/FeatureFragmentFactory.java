/*
 * Picks and builds the ItemFragment for one item of a feature, using an optional forced type name
 * or else the feature's own type, and falls back to a ColorFragment when nothing matches. Every
 * per-type builder creates a new fragment and hands it the organisation level, the feature id and
 * the item id under the keys "level", "feature_id" and "item_id". Surveys add one more choice,
 * made from the feature's layout config. The two intent builders target FeatureItemModalActivity
 * and carry those same keys, plus "force_feature_type" in the second one.
 */
package io.aida.plato.components.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.agenda.SessionFragment;
import io.aida.plato.activities.assessment.AssessmentFragment;
import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.blog.BlogPostFragment;
import io.aida.plato.activities.documents.DocumentFileFragment;
import io.aida.plato.activities.event_calendars.EventCalendarFragment2;
import io.aida.plato.activities.quiz.QuizFragment;
import io.aida.plato.activities.lessons.LearningModuleFragment;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.poll.PollFragment;
import io.aida.plato.activities.presentations.PresentationFragment;
import io.aida.plato.activities.puzzles.PuzzleFragment;
import io.aida.plato.activities.surveys.SurveyLayoutConfig;
import io.aida.plato.activities.surveys.pager.SurveyFragment;
import io.aida.plato.activities.surveys.questionslist.SurveyQuestionsFragment;
import io.aida.plato.activities.workforce.CustomerJobFragment;
import io.aida.plato.model.Feature;
import io.aida.plato.util.IntentBuilder;

public class FeatureFragmentFactory {

    /**
     * A non-null forceFeatureType is compared only with Assessments, Presentations and Surveys;
     * any other forced value skips the feature-type checks entirely, so forcing "Blogs" yields a
     * ColorFragment even for a blog feature. With no forced type, the feature's own type is tested
     * against twelve names in the order below, and the first match wins. On every matched path
     * feature must be non-null, because its id is read into the arguments.
     */
    public static ItemFragment createFragment(Context activity, OrganisationLevel level, Feature feature, String itemId, String forceFeatureType) {

        if (forceFeatureType != null) {
            if (forceFeatureType.equals("Assessments")) {
                return createAssessmentFragment(level, feature, itemId);
            } else if (forceFeatureType.equals("Presentations")) {
                return createPresentationFragment(level, feature, itemId);
            } else if (forceFeatureType.equals("Surveys")) {
                return createSurveyFragment(level, feature, itemId);
            }
        } else {
            if (feature.isType("Blogs")) {
                return createBlogFragment(level, feature, itemId);
            } else if (feature.isType("Documents")) {
                return createDocumentFragment(level, feature, itemId);
            } else if (feature.isType("Agenda")) {
                return createAgendaFragment(level, feature, itemId);
            } else if (feature.isType("EventCalendar")) {
                return createEventCalendarFragment(level, feature, itemId);
            } else if (feature.isType("Polls")) {
                return createPollFragment(level, feature, itemId);
            } else if (feature.isType("Quiz")) {
                return createQuizFragment(level, feature, itemId);
            } else if (feature.isType("Assessments")) {
                return createAssessmentFragment(level, feature, itemId);
            } else if (feature.isType("Presentations")) {
                return createPresentationFragment(level, feature, itemId);
            } else if (feature.isType("Surveys")) {
                return createSurveyFragment(level, feature, itemId);
            } else if (feature.isType("LearningModule")) {
                return createLearningModuleFragment(level, feature, itemId);
            } else if (feature.isType("Workforce")) {
                return createWorkforceFragment(level, feature, itemId);
            } else if (feature.isType("Puzzle")) {
                return createPuzzleFragment(level, feature, itemId);
            }
        }

        // Reached when no type matched, including an unrecognised forced type.
        return createColorFragment(activity, level);
    }

    /**
     * Surveys get one of two fragments depending on the layout item in the feature's config:
     * "questions_pager" selects SurveyFragment and any other value selects
     * SurveyQuestionsFragment. getLayoutItem must not return null, since equals is called on its
     * result.
     */
    private static ItemFragment createSurveyFragment(OrganisationLevel level, Feature feature, String itemId) {
        ItemFragment fragment;
        SurveyLayoutConfig config = new SurveyLayoutConfig(feature.getConfig());

        if (config.getLayoutItem().equals("questions_pager")) {
            fragment = new SurveyFragment();
        } else {
            fragment = new SurveyQuestionsFragment();
        }

        // The same three keys as every other builder, so both survey fragments read level and ids
        // identically whichever class was chosen.
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Like each per-type builder below, creates a fresh fragment on every call and stores itemId
     * as given, null included.
     */
    private static ItemFragment createAssessmentFragment(OrganisationLevel level, Feature feature, String itemId) {
        AssessmentFragment fragment = new AssessmentFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    private static ItemFragment createPresentationFragment(OrganisationLevel level, Feature feature, String itemId) {
        PresentationFragment fragment = new PresentationFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    private static ItemFragment createDocumentFragment(OrganisationLevel level, Feature feature, String itemId) {
        DocumentFileFragment fragment = new DocumentFileFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    private static ItemFragment createAgendaFragment(OrganisationLevel level, Feature feature, String itemId) {
        SessionFragment fragment = new SessionFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * EventCalendar features are served by EventCalendarFragment2.
     */
    private static ItemFragment createEventCalendarFragment(OrganisationLevel level, Feature feature, String itemId) {
        EventCalendarFragment2 fragment = new EventCalendarFragment2();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    private static ItemFragment createPollFragment(OrganisationLevel level, Feature feature, String itemId) {
        PollFragment fragment = new PollFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    private static ItemFragment createPuzzleFragment(OrganisationLevel level, Feature feature, String itemId) {
        PuzzleFragment fragment = new PuzzleFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    private static ItemFragment createQuizFragment(OrganisationLevel level, Feature feature, String itemId) {
        QuizFragment fragment = new QuizFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    private static ItemFragment createLearningModuleFragment(OrganisationLevel level, Feature feature, String itemId) {
        LearningModuleFragment fragment = new LearningModuleFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Workforce features are served by CustomerJobFragment.
     */
    private static ItemFragment createWorkforceFragment(OrganisationLevel level, Feature feature, String itemId) {
        CustomerJobFragment fragment = new CustomerJobFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Public so callers can build the fallback fragment directly; it needs only a context for
     * resource lookup and the level, not a feature.
     */
    public static ItemFragment createColorFragment(Context activity, OrganisationLevel level) {
        ColorFragment fragment = new ColorFragment();
        Bundle args = new Bundle();
        // The color is resolved to an int here, with the caller's resources, because ColorFragment
        // reads it back with getInt.
        args.putInt("color", activity.getResources().getColor(R.color.background_floating_material_light));
        args.putParcelable("level", level);
        // Fixed "xxx" ids fill the same keys the other fragments get, since no feature or item is
        // passed in.
        args.putString("feature_id", "xxx");
        args.putString("item_id", "xxx");
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only builds the Intent for FeatureItemModalActivity; the caller must start it.
     */
    public static Intent createIntent(Context activity, OrganisationLevel organisationLevel, String featureId, String itemId) {
        Intent intent = new Intent(activity, FeatureItemModalActivity.class);
        new IntentBuilder(intent)
                .putParcelable("level", organisationLevel)
                .putString("feature_id", featureId)
                .putString("item_id", itemId)
                .apply();

        return intent;
    }

    /**
     * Same as createIntent plus "force_feature_type", whose value corresponds to the
     * forceFeatureType parameter of createFragment.
     */
    public static Intent createIntentWithType(Context activity, OrganisationLevel organisationLevel, String featureId, String itemId, String forceFeatureType) {
        Intent intent = new Intent(activity, FeatureItemModalActivity.class);
        new IntentBuilder(intent)
                .putParcelable("level", organisationLevel)
                .putString("feature_id", featureId)
                .putString("item_id", itemId)
                .putString("force_feature_type", forceFeatureType)
                .apply();

        return intent;
    }

    /**
     * Defined last, yet "Blogs" is the first type tested in createFragment.
     */
    private static ItemFragment createBlogFragment(OrganisationLevel level, Feature feature, String itemId) {
        BlogPostFragment fragment = new BlogPostFragment();

        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);

        return fragment;
    }


}
