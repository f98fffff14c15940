/*
 * Shows the sections of one tab as a vertical list. onCreate parses the "tab" argument JSON into a
 * Section, paired with the "tab_belongs_to" title. bindContent then hands the section's items to
 * TabSectionAdapter along with the shared palette before hiding progress.
 */
package io.aida.plato.activities.tabs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.model.Section;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class TabFragment extends StarterFragment {

    private Section section;
    private RecyclerView sectionList;

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        String tabJson = getArguments().getString("tab");
        String belongsToTitle = getArguments().getString("tab_belongs_to");
        // The JSON is parsed here, before any view exists, so setupViews and bindContent only read
        // the finished Section.
        section = new Section(JsonParser.parse(tabJson),belongsToTitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_fragment;
    }

    @Override
    public void setupData() {

    }

    @Override
    public void setupViews() {
        sectionList = (RecyclerView)getView().findViewById(R.id.sections);
    }
    @Override
    protected void bindContent() {
        renderSections();
        hideProgress();

    }

    @Override
    public void refresh() {
        // Only the list background gets the gradient; the cards are styled by the adapter.
        palette.applyGradient(sectionList);
    }


    protected void renderSections() {
        sectionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionList.setAdapter(new TabSectionAdapter(getActivity(), section.getSections(), palette));
    }

}
