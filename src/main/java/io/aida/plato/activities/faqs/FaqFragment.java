/*
 * Lists the sub-sections of one FAQ tab. The tab arrives as text in the "faq_tab" argument and is
 * parsed back into a Section when the fragment is created. When the base fragment calls
 * bindContent, a TabSectionAdapter is built over those sub-sections and the progress indicator is
 * hidden. refresh only reapplies the palette gradient.
 */
package io.aida.plato.activities.faqs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.tabs.TabSectionAdapter;
import io.aida.plato.app.R;
import io.aida.plato.model.Section;
import io.aida.plato.util.json.JsonParser;

public class FaqFragment extends StarterFragment {

    private Section faqTab;

    private RecyclerView recyclerView;

    private TabSectionAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The tab is parsed in onCreate, before any view exists, so faqTab is ready when
        // bindContent builds the list.
        faqTab = new Section(JsonParser.parse(arguments.getString("faq_tab")), "faq");
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }


    @Override
    public void onProgressHidden() {

    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new TabSectionAdapter(getActivity(), faqTab.getSections(), palette);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is wrapped by the base fragment's newAdapter before it is attached.
        recyclerView.setAdapter(newAdapter(adapter));
    }


    @Override
    public void setupData() {

    }


    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected void bindContent() {
        setupList();

        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.faq;
    }
}
