/*
 * Modal screen for a single FAQ tab. It parses the tab from the "faq_tab" intent extra, uses the
 * tab's title as the header and hosts a FaqFragment for its sub-sections. The fragment gets the
 * tab serialised again along with the level, and it is loaded on every onResume. Closing finishes
 * the activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.faqs;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.model.Section;
import io.aida.plato.util.json.JsonParser;

public class FaqModalActivity extends ModalActivity {
    /**
     * Set in onCreate, which Android runs before onResume calls load on it.
     */
    private StarterFragment fragment;

    private Section faqTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The tab must be parsed before the fragment is created, because createFaqFragment
        // serialises it back into the fragment's arguments.
        faqTab = new Section(JsonParser.parse(bundle.getString("faq_tab")), "faq");

        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

        fragment = createFaqFragment();

        // replace swaps out any fragment already in fragment_container, so the container ends up
        // holding only this FaqFragment.
        tr.replace(R.id.fragment_container, fragment).commit();

        hideActionButton();
    }

    private StarterFragment createFaqFragment() {
        FaqFragment fragment = new FaqFragment();
        Bundle bundle = new Bundle();
        // level is inherited from ModalActivity and passed on so the fragment uses the same
        // organisation level.
        bundle.putParcelable("level", level);
        bundle.putString("faq_tab", faqTab.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.load();
    }

    @Override
    protected void close() {
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return faqTab.getTitle();
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    public void setupViews() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }
}
