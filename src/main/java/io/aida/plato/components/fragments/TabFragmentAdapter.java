/*
 * Backs a ViewPager with fragments that were already built and a parallel list of tab titles, kept
 * at matching indexes by addFragment. The pager asks for pages by position and receives the stored
 * instances rather than new ones. clearFragments removes the instances from the FragmentManager
 * before emptying both lists.
 */
package io.aida.plato.components.fragments;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.FeatureItemList;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<StarterFragment> fragments = new ArrayList();
    private final List<String> titles = new ArrayList();
    private FragmentManager fragmentManager;
    private final FeatureItemList fragmentState;

    @Override
    public Fragment getItem(int position) {
        return this.getFragment(position);
    }

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.fragmentState = new FeatureItemList();
    }

    public TabFragmentAdapter(FragmentManager fm, FeatureItemList fragmentState) {
        super(fm);
        this.fragmentManager = fm;
        this.fragmentState = fragmentState;
    }

    /**
     * Commits one remove transaction per fragment, then clears both lists. Nothing here notifies
     * the pager of the change.
     */
    public void clearFragments() {
        for(int i = 0; i < this.fragments.size(); ++i) {
            fragmentManager.beginTransaction().remove(this.fragments.get(i)).commit();
        }

        this.fragments.clear();
        this.titles.clear();
    }

    public StarterFragment getFragment(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    public void addFragment(StarterFragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    /**
     * Returns the backing list itself, so a caller's changes alter what the pager sees.
     */
    public List<StarterFragment> getFragments() {
        return this.fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    public boolean hasFragments() {
        return this.fragments.size() > 0;
    }

    /**
     * Returning null means the adapter contributes no saved state of its own.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
