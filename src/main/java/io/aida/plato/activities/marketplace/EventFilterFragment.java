/*
 * Lets the user choose the categories for a company and saves them through the company repository.
 * The company and its current categories arrive as JSON strings in the fragment arguments, and
 * those categories become the starting selection. Once the full category list loads, an
 * EventFilterAdapter is built over it and given that selection. The apply button later reads the
 * adapter's selection and sends it along with the company's other fields. On success the screen
 * opens the company edit modal with the returned company and finishes its activity; on failure it
 * only shows a toast.
 */
package io.aida.plato.activities.marketplace;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.model.Business;
import io.aida.plato.model.CategoryList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.CategoryRepository;
import io.aida.plato.repository2.CompanyRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

public class EventFilterFragment extends StarterFragment{
    private FloatingActionButton filterButton;
    private Business company;
    /**
     * Parsed once in onCreate and handed to the adapter, which changes this same list as rows are
     * tapped.
     */
    private CategoryList selectedCategories;
    private View backgroundView;
    private RecyclerView listView;
    private EventFilterAdapter adapter;
    private CategoryRepository categoriesLoader;
    private CompanyRepository companyUpdater;
    private Button applyButton;


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        Bundle bundle = getArguments();
        // "categories" is read as a JSON array and "company" as a JSON object. The parsed
        // categories become the initial selection.
        String tree = bundle.getString("categories");

        this.company = new Business(JsonParser.parse(bundle.getString("company")));
        this.selectedCategories = new CategoryList(JsonParser.parseArray(tree));
        // Both repositories are built from the activity and the level field inherited from
        // StarterFragment.
        categoriesLoader = new CategoryRepository(getActivity(), level);
        companyUpdater = new CompanyRepository(getActivity(), level);
    }

    @Override
    public void onProgressHidden() {
    }

    @Override
    public void setupViews() {
        listView = (RecyclerView) getView().findViewById(R.id.list);
        backgroundView = getView().findViewById(R.id.background);
        filterButton = (FloatingActionButton) getView().findViewById(R.id.filter_btn);
        this.applyButton = (Button) getView().findViewById(R.id.apply);
    }

    @Override
    public void setupData() {
        // The listener reads adapter at click time. adapter is assigned only when loadFilterList's
        // callback runs, so the selection sent is whatever the user has toggled up to the click.
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                CategoryList categories = EventFilterFragment.this.adapter.getSelectedFilters();

                // Every field other than the categories is taken from the parsed company as it
                // stands, so the request carries the new category selection alongside the existing
                // details.
                companyUpdater.updateCompany(
                        company.getId(),
                        company.getName(),
                        company.getEmail(),
                        company.getPhone(),
                        company.getWeb(),
                        company.getAbout(),
                        categories,
                        company.getLatitude(),
                        company.getLongitude(),
                        company.getAddress(),
                        null,
                        null, new ResultCallback<Business>() {
                    @Override
                    public void onResult(boolean success, Business value) {
                        // The update returns asynchronously, and the fragment may have been
                        // detached by then. Skipping the whole branch avoids using getActivity for
                        // the toast and intent after detachment.
                        if (isAttached()) {
                            if (success) {
                                Toasts.showAltToast(getActivity(), "Company Updated");

                                // The company returned by the repository, not the local copy, is
                                // serialised into the next screen. Finishing this activity keeps
                                // the filter screen off the back stack.
                                final Intent mpits = new Intent(getActivity(), EditCompanyModalActivity.class);
                                new IntentBuilder(mpits)
                                    .putParcelable("level", level)
                                    .putString("company", value.toString())
                                    .apply();

                                getActivity().startActivity(mpits);
                                getActivity().finish();
                            } else {
                                Toasts.showToast(getActivity(), "Updating Company Failed");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        // Colours the background gradient, the floating clear-filter button and the apply button
        // from the palette. The button icon is tinted with the text-on-secondary colour to match
        // its secondary fill.
        palette.applyGradient(backgroundView);

        this.filterButton.setColorNormal(this.palette.secondaryColor());
        this.filterButton.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_clear_filter, this.palette.textOnSecondaryColor())));

        palette.applySecondaryButtons((Arrays.asList(this.applyButton)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_filter;
    }

    @Override
    protected void bindContent() {
        // Starts the asynchronous load; the list has no adapter until its callback runs.
        loadFilterList();
    }

    protected void loadFilterList(){
        this.categoriesLoader.loadAll(new ResultCallback<CategoryList>() {
            @Override
            public void onResult(boolean success, CategoryList value) {
                // Returning early when detached avoids touching listView and getActivity after the
                // view is gone.
                if (!isAttached()) {
                    return;
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // selectedCategories is passed by reference, so toggles in the adapter also change
                // this fragment's list.
                adapter = new EventFilterAdapter(getActivity(), value, level, selectedCategories);
                listView.setLayoutManager(layoutManager);
                // Fixed size tells RecyclerView that item changes do not change its own size, so
                // it can skip relaying itself out.
                listView.setHasFixedSize(true);
                // The list gets the adapter as wrapped by newAdapter from the base class. The
                // field keeps the unwrapped adapter, which the apply button reads.
                listView.setAdapter(newAdapter(adapter));
                hideProgress();
            }
        });
    }
}
