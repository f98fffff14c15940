/*
 * Shows the Info feature's items as pages in a ViewPager with tabs. bindContent loads the items
 * through InfosRepository.loadAsync and builds the tabs. Once the progress indicator is hidden,
 * onRefresh calls loadAll. If that succeeds with a list different from the one shown, it runs
 * loadInfos again to rebuild the tabs. Each page is a TabFragment given the level, the item's
 * toString() form and the marker "info".
 */
package io.aida.plato.activities.tabs;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.InfoItem;
import io.aida.plato.model.InfoItemList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.InfosRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppBarHelper;

// The information pages of an Info feature, one tab (TabFragment) per page
public class InfoFragment extends StarterFragment {

    private InfosRepository loader;
    /**
     * Starts empty, so the first equals check in onRefresh compares against a list and not null.
     */
    private InfoItemList infos = new InfoItemList();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new InfosRepository(getActivity(), getArguments().getString("feature_id"), level);
    }

    @Override
    public void setupViews() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        AppBarHelper.setup((ViewGroup) getView().findViewById(R.id.appbarlayout));
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void bindContent() {
        loadInfos();
    }

    @Override
    protected void onProgressHidden() {
        // Starts a full reload right after the first content is shown. null means there is no
        // pull-to-refresh handler to complete.
        onRefresh(null);
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        loader.loadAll(new ResultCallback<InfoItemList>() {
            @Override
            public void onResult(boolean success, InfoItemList result) {
                // The handler is completed whatever the outcome, so a pull-to-refresh spinner
                // stops even on failure.
                if (handler != null) {
                    handler.complete();
                }
                // Tabs are rebuilt only when the fetch succeeded, the fragment is still attached
                // and the content changed. This avoids tearing down the pager for identical data.
                if (success && isAttached() && !infos.equals(result)) {
                    loadInfos();
                }
            }
        });
    }

    private void loadInfos() {
        loader.loadAsync(new ActivityBoundCallback<InfoItemList>(this) {
            @Override
            public void onResult(boolean success, InfoItemList result) {
                infos = result;
                setupTabs();
                hideProgress();
            }
        });
    }

    private void setupTabs() {
        TabFragmentAdapter pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());
        for (InfoItem info : infos) {
            TabFragment fragment = new TabFragment();
            Bundle args = new Bundle();
            args.putParcelable("level", level);
            args.putString("tab", info.toString());
            args.putString("tab_belongs_to", "info");
            fragment.setArguments(args);
            pagerAdapter.addFragment(fragment, info.getTitle());
        }

        // Any previous adapter is emptied through clearFragments, its tabs are removed and the
        // pager is detached before the new adapter goes in.
        if (viewPager.getAdapter() != null) {
            ((TabFragmentAdapter) viewPager.getAdapter()).clearFragments();
            tabLayout.removeAllTabs();
            viewPager.setAdapter(null);
        }

        // With one page or none the tab strip is hidden, since there is nothing to switch between.
        tabLayout.setVisibility(infos.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        palette.applyTabLayout(tabLayout);

        if (pagerAdapter.hasFragments()) {
            // Only the first page's load() is called here, so it shows content without a page
            // change.
            pagerAdapter.getFragment(0).load();
        }
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.worker_workforce;
    }
}
