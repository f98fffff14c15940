/*
 * Admin notifications screen with two tabs, Drafts and Sent, each a NotificationListFragment set
 * up through its arguments. setupData binds the pager, and refresh colours the tab bar from the
 * palette. The plus action button stays visible and opens SendNotificationActivity for the same
 * level.
 */
package io.aida.plato.activities.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.timeline.SendNotificationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.FontUtils;
import io.aida.plato.util.IntentBuilder;

public class AdminNotificationsModalActivity extends ModalActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActionClick() {
        enableAction();
        // The compose screen gets the current level under "level", the same key the list fragments
        // use.
        Intent i = new Intent(this, SendNotificationActivity.class);
        IntentBuilder ib = new IntentBuilder(i);
        ib.putParcelable("level", level);
        ib.apply();
        startActivity(i);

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
        // is_published false lists drafts, which can be published from their cards; true lists
        // notifications already sent.
        NotificationListFragment draftPage = createListFragment(Boolean.valueOf(false));
        NotificationListFragment sentPage = createListFragment(Boolean.valueOf(true));
        adapter.addFragment(draftPage, "Drafts");
        adapter.addFragment(sentPage, "Sent");

        // When the pager is bound again, the old fragments are cleared, the tabs are removed and
        // the adapter is detached first, so old pages and tabs do not stay alongside the new ones.
        if(pager.getAdapter() != null) {
            ((TabFragmentAdapter)pager.getAdapter()).clearFragments();
            tabLayout.removeAllTabs();
            pager.setAdapter(null);
            pager.removeAllViews();
        }

        pager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager takes the tab titles from the adapter, so it must come after
        // setAdapter.
        tabLayout.setupWithViewPager(pager);
        FontUtils.applyTabFont(tabLayout, getTypeface(), palette.textOnTabColor());

        //load default
        draftPage.load();
    }

    /**
     * A list fragment reads "level" and "is_published" from these arguments in its own onCreate.
     */
    private NotificationListFragment createListFragment(Boolean isPublished) {
        NotificationListFragment fragment = new NotificationListFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putBoolean("is_published", isPublished);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        // Runs whenever the screen is refreshed, so the tab bar takes on palette changes.
        tabLayout.setBackgroundColor(palette.tabColor());
        tabLayout.setSelectedTabIndicatorColor(palette.textOnTabColor());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.admin_list;
    }

    @Override
    protected String getHeaderTitle() {
        return "Notifications";
    }

    @Override
    protected int getActionIconRes() {
        // This icon shows because this screen, unlike the admin home and Polls screens, does not
        // hide its action button.
        return R.drawable.plus;
    }
}
