/*
 * Turns a Feature into the screen that shows it. createFragment compares the feature's type string
 * against a fixed list and hands off to one small builder per type, which creates the fragment and
 * attaches an argument Bundle before returning it. Most builders share createFeatureArguments, so
 * those fragments receive the level, the feature id and the feature type under fixed keys; a few
 * add extra keys or build their own Bundle. Any type that matches no branch falls through to a
 * plain colored fragment. A second group of methods builds the navigation tab view for a feature
 * and its tinted icon, choosing the selected or plain drawable by an active flag.
 */
package io.aida.plato.components.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.agenda.AgendaFragment;
import io.aida.plato.activities.assessment.AssessmentListFragment;
import io.aida.plato.activities.assistant.AssistantFragment;
import io.aida.plato.activities.attendance.AttendanceFragment;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.blog.BlogsFragment;
import io.aida.plato.activities.home.HomeFragment;
import io.aida.plato.activities.challenges.ChallengesFragment;
import io.aida.plato.activities.connects.UsersConnectFragment;
import io.aida.plato.activities.container.adapters.ContainerMyEventsFragment;
import io.aida.plato.activities.countdown_timers.CountdownTimersFragment;
import io.aida.plato.activities.documents.CatalogueFragment;
import io.aida.plato.activities.event_calendars.EventCalendarFragment;
import io.aida.plato.activities.exhibitors.ExhibitorsFragment;
import io.aida.plato.activities.faqs.FaqTabsFragment;
import io.aida.plato.activities.features.FeatureGroupFragment;
import io.aida.plato.activities.forum.ForumCategoriesFragment;
import io.aida.plato.activities.galleries.GalleryFragment;
import io.aida.plato.activities.showcase.ShowcaseFragment;
import io.aida.plato.activities.social.SocialFragment;
import io.aida.plato.activities.leaderboard.MultiLeaderboardFragment;
import io.aida.plato.activities.lessons.LessonsFragment;
import io.aida.plato.activities.marketplace.MarketplaceHomeFragment;
import io.aida.plato.activities.my_calendar.CalendarFragment;
import io.aida.plato.activities.my_contacts.MyContactsFragment2;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.notifications.NotificationsFragment;
import io.aida.plato.activities.poll.PollsFragment;
import io.aida.plato.activities.presentations.PresentationsFragment;
import io.aida.plato.activities.profile.MyProfileFragment;
import io.aida.plato.activities.speakers.SpeakersFragment;
import io.aida.plato.activities.spinwheel.SpinWheelFragment;
import io.aida.plato.activities.sponsors.SponsorListFragment;
import io.aida.plato.activities.surveys.SurveysFragment;
import io.aida.plato.activities.tabs.InfoFragment;
import io.aida.plato.activities.timeline.TimelineFragment;
import io.aida.plato.activities.webview.WebViewFragment;
import io.aida.plato.activities.workforce.WorkforceDefaultFragment;
import io.aida.plato.activities.workforce.WorkforceListFragment;
import io.aida.plato.activities.workforce.WorkforceTabsFragment;
import io.aida.plato.model.Feature;
import io.aida.plato.util.FontUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

/**
 * All members are static and the class has no fields, so no state is shared between calls beyond
 * the Context and resources passed in.
 */
public class FeatureFragmentFactory2 {

    /**
     * Checks the types in order and returns on the first match, so each string reaches exactly one
     * builder. Both "Profile" and "ContainerProfile" end up in MyProfileFragment. The context is
     * used only by the fallback branch, to read a color resource. A type that equals none of the
     * strings gets the generic ColorFragment rather than an error, so a new feature type shows
     * that placeholder until a branch is added here.
     */
    public static StarterFragment createFragment(Context context, OrganisationLevel level, Feature feature) {
        if(feature.isType("Info")) {
            return createInfoFragment(level, feature);
        } else if(feature.isType("Timeline")) {
            return createTimelineFragment(level, feature);
        } else if(feature.isType("Blogs")) {
            return createBlogsFragment(level, feature);
        } else  if(feature.isType("Faqs")) {
            return createFaqsFragment(level, feature);
        } else if(feature.isType("Gallery")) {
            return createGalleryFragment(level, feature);
        } else if(feature.isType("Sponsors")) {
            return createSponsorsFragment(level, feature);
        } else if(feature.isType("Exhibitors")) {
            return createExhibitorsFragment(level, feature);
        }  else if(feature.isType("Polls")) {
            return createPollsFragment(level, feature);
        } else if(feature.isType("WebViews")) {
            return createWebViewsFragment(level, feature);
        }  else if(feature.isType("Profile")) {
            return createProfileFragment(level, feature);
        } else if(feature.isType("FeatureGroup")) {
            return createFeatureGroupFragment(level, feature);
        } else if(feature.isType("Agenda")) {
            return createAgendaFragment(level, feature);
        } else if(feature.isType("EventCalendar")) {
            return createEventCalendarFragment(level, feature);
        } else if(feature.isType("Connect")) {
            return createConnectFragment(level, feature);
        } else if(feature.isType("Speakers")) {
            return createSpeakersFragment(level, feature);
        } else if(feature.isType("Documents")) {
            return createDocumentsFragment(level, feature);
        } else if(feature.isType("Spinwheel")) {
            return createSpinwheelFragment(level, feature);
        } else if(feature.isType("Quiz")) {
            // "Quiz" builds the PollsFragment from the quiz package, a different class from the
            // poll package's PollsFragment used for "Polls".
            return createQuizFragment(level, feature);
        }  else if(feature.isType("Assessments")) {
            return createAssessmentsFragment(level, feature);
        } else if(feature.isType("Surveys")) {
            return createSurveysFragment(level, feature);
        } else if(feature.isType("Social")) {
            return createSocialFragment(level, feature);
        } else if(feature.isType("Leaderboard")) {
            return createLeaderboardFragment(level, feature);
        } else if(feature.isType("Presentations")) {
            return createPresentationsFragment(level, feature);
        } else if(feature.isType("LearningModule")) {
            return createLearningModuleFragment(level, feature);
        } else if(feature.isType("Workforce")) {
            return createWorkforceFragment(level, feature);
        } else if(feature.isType("HomeScreen")) {
            return createHomeScreenFragment(level, feature);
        } else if(feature.isType("Challenges")) {
            return createChallengesFragment(level, feature);
        } else if(feature.isType("MarketplaceHome")) {
            return createMarketplaceHomeFragment(level, feature);
        } else if(feature.isType("Forum")) {
            return createForumFragment(level, feature);
        } else if(feature.isType("Puzzle")) {
            // "Puzzle" builds the ChallengesFragment from the puzzles package, not the one
            // imported for the "Challenges" branch.
            return createPuzzleFragment(level, feature);
        } else if(feature.isType("Showcase")) {
            return createShowcaseFragment(level, feature);
        } else if(feature.isType("ContainerMyEvents")) {
            return createContainerMyEventsFragment(level, feature);
        } else if(feature.isType("ContainerProfile")) {
            return createProfileFragment(level, feature);
        } else if(feature.isType("Attendance")) {
            return createAttendanceFragment(level, feature);
        } else if(feature.isType("MyNotifications")) {
            return createMyNotificationsFragment(level, feature);
        } else if(feature.isType("Assistant")) {
            return createAssistantFragment(level, feature);
        } else if(feature.isType("CountdownTimer")) {
            return createCountdownTimerFragment(level, feature);
        } else if(feature.isType("MyContacts")) {
            return createMyContactsFragment(level, feature);
        } else if(feature.isType("MyCalendar")) {
            return createMyCalendarFragment(level, feature);
        } else {
            // Reached only when every check above fails.
            return createGenericFragment(context, level, feature);
        }
    }

    /**
     * Like most builders below, this creates the fragment and gives it the three-key Bundle from
     * createFeatureArguments. setArguments is called before the fragment is returned, and so
     * before it is attached, which Android requires.
     */
    private static StarterFragment createMyContactsFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new MyContactsFragment2();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createMyCalendarFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new CalendarFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createCountdownTimerFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new CountdownTimersFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createAssistantFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new AssistantFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createMyNotificationsFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new NotificationsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createContainerMyEventsFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new ContainerMyEventsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createLeaderboardFragment(OrganisationLevel level, Feature feature) {

        // Declared as the concrete type but returned as StarterFragment, so
        // MultiLeaderboardFragment has to be a StarterFragment.
        MultiLeaderboardFragment fragment = new MultiLeaderboardFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createPuzzleFragment(OrganisationLevel level, Feature feature) {

        // Fully qualified because the simple name ChallengesFragment is already taken by the
        // import from the challenges package.
        io.aida.plato.activities.puzzles.ChallengesFragment fragment = new io.aida.plato.activities.puzzles.ChallengesFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createShowcaseFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new ShowcaseFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createMarketplaceHomeFragment(OrganisationLevel level, Feature feature) {

        MarketplaceHomeFragment fragment = new MarketplaceHomeFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }


    private static StarterFragment createForumFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new ForumCategoriesFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    /**
     * Public, unlike most builders, so other code can build the workforce list directly as well as
     * through the "Workforce" type.
     */
    public static StarterFragment createWorkforceFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new WorkforceListFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    /**
     * Not reached from createFragment; callers choose this tabbed workforce screen directly. It
     * gets the same three arguments as the list.
     */
    public static StarterFragment createWorkforceProfileFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new WorkforceTabsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    /**
     * Also not reached from createFragment; it gives the default workforce screen the shared
     * arguments.
     */
    public static StarterFragment createWorkforceDefaultFragment(OrganisationLevel level, Feature feature) {

        StarterFragment fragment = new WorkforceDefaultFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }


    /**
     * Fallback for unmatched types. It builds its own Bundle, so there is no feature_type key.
     * Instead it passes a color and puts the feature id under both feature_id and item_id.
     */
    private static StarterFragment createGenericFragment(Context context, OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new ColorFragment();
        Bundle args = new Bundle();
        // The color comes from the R class imported at the top of the file. getColor resolves it
        // to a packed ARGB int, which is stored under "color".
        args.putInt("color", context.getResources().getColor(R.color.background_floating_material_light));
        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", feature.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an Intent that opens the feature in FeatureModalActivity instead of returning a
     * fragment. Only level and feature_id are handed to the IntentBuilder, so no feature_type
     * travels with it. apply() runs before the intent is returned.
     */
    public static Intent createFeatureModalIntent(Context context, OrganisationLevel levelAtIndex, Feature feature) {
        Intent intent = new Intent(context, FeatureModalActivity.class);

        new IntentBuilder(intent)
                .putParcelable("level", levelAtIndex)
                .putString("feature_id", feature.getId())
                .apply();
        return intent;
    }

    private static StarterFragment createTimelineFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new TimelineFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;

    }

    private static StarterFragment createSpinwheelFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new SpinWheelFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    /**
     * Shared by the "Profile" and "ContainerProfile" branches, so both types get identical
     * arguments.
     */
    private static StarterFragment createProfileFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new MyProfileFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createAttendanceFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new AttendanceFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createBlogsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new BlogsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createPresentationsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new PresentationsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createLearningModuleFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new LessonsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    /**
     * Builds its own Bundle with only level and feature_id, so HomeFragment receives no
     * feature_type, unlike the fragments built through createFeatureArguments.
     */
    private static StarterFragment createHomeScreenFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new HomeFragment();
        Bundle args = new Bundle();

        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the home screen, this builds its Bundle by hand with just level and feature_id.
     */
    private static StarterFragment createChallengesFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new ChallengesFragment();
        Bundle args = new Bundle();

        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());


        fragment.setArguments(args);
        return fragment;
    }

    private static StarterFragment createFaqsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new FaqTabsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createInfoFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new InfoFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createGalleryFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new GalleryFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createSponsorsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new SponsorListFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createExhibitorsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new ExhibitorsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createPollsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new PollsFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    /**
     * Starts from the shared Bundle and adds "my_quizzes" from the feature's config. The flag is
     * false when the config lacks that key.
     */
    private static StarterFragment createQuizFragment(OrganisationLevel level, Feature feature) {
        io.aida.plato.activities.quiz.PollsFragment fragment = new io.aida.plato.activities.quiz.PollsFragment();
        Bundle args = FeatureFragmentFactory2.createFeatureArguments(level, feature);
        args.putBoolean("my_quizzes", feature.getConfig().getBoolean("my_quizzes", false));
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shared argument set: the level as a Parcelable under "level", and the feature's id and type
     * string under "feature_id" and "feature_type". A fragment reading these values has to use the
     * same key strings, so renaming a key here changes what every such fragment finds. Each call
     * makes a new Bundle, so a builder that adds keys afterwards does not affect other fragments.
     */
    private static Bundle createFeatureArguments(OrganisationLevel level, Feature feature) {
        Bundle args = new Bundle();

        args.putParcelable("level", level);
        args.putString("feature_id", feature.getId());

        args.putString("feature_type", feature.getFeatureType());

        return args;
    }

    private static StarterFragment createAssessmentsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new AssessmentListFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createSurveysFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new SurveysFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createSocialFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new SocialFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createWebViewsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new WebViewFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createAgendaFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new AgendaFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createEventCalendarFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new EventCalendarFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createConnectFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new UsersConnectFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createSpeakersFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new SpeakersFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createDocumentsFragment(OrganisationLevel level, Feature feature) {
        StarterFragment fragment = new CatalogueFragment();
        fragment.setArguments(FeatureFragmentFactory2.createFeatureArguments(level, feature));
        return fragment;
    }

    private static StarterFragment createFeatureGroupFragment(OrganisationLevel level, Feature feature) {
        FeatureGroupFragment fragment = new FeatureGroupFragment();
        Bundle args = FeatureFragmentFactory2.createFeatureArguments(level, feature);
        // Adds the feature's toString() result under "feature_group" on top of the three shared
        // keys.
        args.putString("feature_group", feature.toString());

        fragment.setArguments(args);
        return fragment;
    }


    /* Nav Items */

    public static View createNavItemView(Context context, LayoutInflater inflater, Feature feature, ThemeStyler
                                         colorScheme) {
        // Plain tab: delegates with active set to false, so the icon uses the unselected drawable.
        return  FeatureFragmentFactory2.buildNavItemView(context, inflater, feature, colorScheme, false);
    }

    public static View createHighlightedNavItemView(Context context, LayoutInflater inflater, Feature feature,
                                                     ThemeStyler colorScheme) {
        // Selected tab: the same view, but built with active set to true, so the icon uses the
        // "_selected" drawable.
        return  FeatureFragmentFactory2.buildNavItemView(context, inflater, feature, colorScheme, true);
    }

    /**
     * Inflates a fresh view on every call and does not reuse views. The title, badge and icon all
     * take the theme's on-primary text color, so the tab reads against the primary background.
     */
    private static View buildNavItemView(Context context, LayoutInflater inflater, Feature feature, ThemeStyler
            colorScheme, boolean active) {
        View view;


        // Inflated with a null root, so the view has no parent and the layout root's own layout
        // params are not applied here.
        view = inflater.inflate(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.layout.nav_item_top_tab, null);
        view.setFocusable(true);
        // Made focusable and given the feature name as content description, so accessibility
        // services can announce the tab even if only the icon is noticed.
        view.setContentDescription(feature.getName());

        // These ids come from the R class imported at the top of the file, while the layout, badge
        // and drawables use the fully qualified R class.
        TextView title = (TextView) view.findViewById(R.id.text);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        // The badge background has to be a GradientDrawable, or this cast throws
        // ClassCastException. Its fill is set to the same color as the title.
        GradientDrawable d  = (GradientDrawable) view.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.badge).getBackground();
        d.setColor(colorScheme.textOnPrimaryColor());

        title.setTextColor(colorScheme.textOnPrimaryColor());
        title.setTypeface(FontUtils.loadBoldTypeface(context));
        title.setText(feature.getName());

        // The icon bitmap is rebuilt and tinted on every call, with no caching.
        icon.setImageBitmap(FeatureFragmentFactory2.createNavIcon(context, colorScheme, feature, active));
        return view;
    }

    /**
     * Picks a drawable for the feature's icon and returns it tinted. Icon type "class" always uses
     * the classboard pair. Any other icon is looked up by name, with the info pair as the
     * fallback.
     */
    public static Bitmap createNavIcon(Context context, ThemeStyler colorScheme, Feature feature, boolean active) {
        if(feature.isIconType("class")) {
            return FeatureFragmentFactory2.loadTintedIcon(context, colorScheme, (active ? io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.drawable
                    .classboard_selected : io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.drawable.classboard));
        }

        // The icon value is lowercased, and "_selected" is appended when the tab is active. For
        // example, the value "Agenda" gives "agenda" for a plain tab and "agenda_selected" for an
        // active one.
        String assetResource = feature.getIcon().getValue().toLowerCase() + (active ? "_selected" : "");
        // getIdentifier searches drawables in the app's package by that name and returns 0 when
        // none exists.
        int id = context.getResources().getIdentifier(assetResource, "drawable", context.getPackageName());
        // No drawable for this icon name: use the info icon instead
        if (id == 0) {
            // The fallback keeps the active/inactive distinction by choosing between the two info
            // drawables.
            id = active ? io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.drawable.info_selected : io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.drawable.info;
        }

       return FeatureFragmentFactory2.loadTintedIcon(context, colorScheme, id);
    }

    /**
     * Every nav icon is tinted with textOnPrimaryColor through this helper, matching the title and
     * badge.
     */
    private static Bitmap loadTintedIcon(Context context, ThemeStyler colorScheme, int drawableResourceId) {
        return ImageUtils.tintedBitmap(context, drawableResourceId, colorScheme.textOnPrimaryColor());
    }



}
