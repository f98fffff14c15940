/*
 * A ViewPager that accepts only a TabFragmentAdapter (or none) and, each time a page is selected,
 * calls load() on that page's fragment. It also keeps up to fifteen pages alive on each side of
 * the current one.
 */
package io.aida.plato.components.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TabViewPager extends ViewPager {

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        // Pages within fifteen positions of the current page stay attached instead of being
        // destroyed.
        setOffscreenPageLimit(15);
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Let the fragment of the selected tab know it is now shown
                TabFragmentAdapter fragmentViewPagerAdapter = (TabFragmentAdapter) getAdapter();
                fragmentViewPagerAdapter.getFragment(position).load();
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // null is let through so the adapter can be cleared; any other adapter must be a
        // TabFragmentAdapter because the page listener casts to it.
        if (adapter != null && !(adapter instanceof TabFragmentAdapter))
            throw new RuntimeException("Tab view pager requires a ViewPagerAdapter");
        super.setAdapter(adapter);
    }
}
