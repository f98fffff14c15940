/*
 * Creates one SurveyQuestionFragment per question page and passes it the level, the survey's
 * string form, the question id, the feature id and its position as arguments. It also tracks live
 * pages by position: an entry is added when a fragment is created or reattached through
 * instantiateItem and removed in destroyItem. getFragment therefore returns null for pages the
 * pager does not currently hold. The page count is fixed when the adapter is built.
 */
package io.aida.plato.activities.surveys.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.surveys.SurveyQuestionFragment;
import io.aida.plato.model.Survey2;

import java.util.HashMap;
import java.util.Map;

public class SurveyPagerAdapter extends FragmentStatePagerAdapter {

    private final Survey2 survey;
    private Map<Integer, SurveyQuestionFragment> fragments = new HashMap<>();
    private OrganisationLevel level;
    private String featureId;
    private int count;

    public SurveyPagerAdapter(FragmentManager fm, OrganisationLevel level, String featureId, Survey2 survey) {
        super(fm);
        this.level = level;
        this.featureId = featureId;
        this.survey = survey;
        // The count is read only once here, so a changed survey needs a new adapter, which
        // SurveyFragment.setupPager creates.
        this.count = survey.getQuestionCount();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Fragment getItem(int position) {
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("survey", this.survey.toString());
        args.putString("question_id", this.survey.getQuestions().get(position).getId());
        args.putString("feature_id", this.featureId);
        args.putInt("position", position);
        fragment.setArguments(args);
        fragment.load();
        this.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter can hand back a fragment restored from saved state without
        // calling getItem, so the map is updated here as well.
        Object item = super.instantiateItem(container, position);
        if (item instanceof SurveyQuestionFragment) {
            this.fragments.put(position, (SurveyQuestionFragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public SurveyQuestionFragment getFragment(int index) {
        return this.fragments.get(index);
    }
}
