/*
 * Admin polls screen for one polls feature, with Drafts and Sent tabs of PollListFragment. The
 * feature id comes from the launching intent's "feature_id" extra and goes into every fragment's
 * arguments, so loading and publishing are limited to that feature. The action button is hidden
 * and its handler does nothing.
 */
package io.aida.plato.activities.admin;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.FontUtils;

public class AdminPollsModalActivity extends ModalActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String featureId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras. AdminFeatureAdapter always adds
        // "feature_id" when it opens this screen.
        Bundle b = getIntent().getExtras();
        featureId = b.getString("feature_id");
        hideActionButton();
    }

    @Override
    public void setupViews() {
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.pager);
    }

    @Override
    public void setupData() {
        initPager();
    }

    private void initPager() {
        bindPager(viewPager);
    }

    private void bindPager(ViewPager pager) {
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        PollListFragment draftPage = createListFragment(Boolean.valueOf(false));
        adapter.addFragment(draftPage, "Drafts");
        // Only the Drafts page is kept in a local variable, because only that page is loaded right
        // after binding.
        adapter.addFragment(createListFragment(Boolean.valueOf(true)), "Sent");

        // On a repeat bind, the previous adapter's fragments and tabs are removed first so that
        // they are not duplicated.
        if(pager.getAdapter() != null) {
            ((TabFragmentAdapter)pager.getAdapter()).clearFragments();
            tabLayout.removeAllTabs();
            pager.setAdapter(null);
            pager.removeAllViews();
        }

        pager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(pager);
        FontUtils.applyTabFont(tabLayout, getTypeface(), palette.textOnTabColor());

        //load default
        draftPage.load();
    }

    /**
     * featureId is set in onCreate, which runs before setupData calls this method.
     */
    private PollListFragment createListFragment(Boolean isPublished) {
        PollListFragment fragment = new PollListFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putBoolean("is_published", isPublished);
        args.putString("feature_id", featureId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        // Colours the tab background and the selected-tab indicator from the current palette on
        // each refresh.
        tabLayout.setBackgroundColor(palette.tabColor());
        tabLayout.setSelectedTabIndicatorColor(palette.textOnTabColor());

    }

    @Override
    protected void onActionClick() {
        //do nothing
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.admin_list;
    }

    @Override
    protected String getHeaderTitle() {
        return "Polls";
    }
}
