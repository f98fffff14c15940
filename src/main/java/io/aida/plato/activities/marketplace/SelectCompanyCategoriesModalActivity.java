/*
 * Opens a "Select Categories" modal for a company, hosting an EventFilterFragment. onCreate parses
 * two extras: "categories" as a JSON array into a CategoryList and "company" as a JSON object into
 * a Business. createFragment passes both back to the fragment as strings, along with the level.
 * The fragment loads on every resume, receives every activity result, and the screen closes with
 * the fade and downward exit animation.
 */
package io.aida.plato.activities.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Business;
import io.aida.plato.model.CategoryList;
import io.aida.plato.app.R;
import io.aida.plato.util.json.JsonParser;

public class SelectCompanyCategoriesModalActivity extends ModalActivity {

    private StarterFragment fragment;

    /**
     * Parsed from the "categories" extra, which is read as an array and not as a single object.
     */
    private CategoryList categories;
    /**
     * Parsed from the "company" extra and passed on to the fragment next to the categories.
     */
    private Business company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.categories = new CategoryList(JsonParser.parseArray(this.extras.getString("categories")));
        // Both fields must be set before createFragment, which calls toString on each and would
        // fail on a null field.
        this.company = new Business(JsonParser.parse(this.extras.getString("company")));

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        this.fragment = createFragment();
        transaction.replace(R.id.fragment_container, this.fragment).commit();

        hideActionButton();
    }

    private StarterFragment createFragment() {

        // The fragment is an EventFilterFragment; it gets its data only through the "categories"
        // and "company" arguments.
        StarterFragment fragment = new EventFilterFragment();

        Bundle b = new Bundle();
        b.putParcelable("level", this.level);
        // Sent as the list's string form under the same "categories" key the activity read.
        b.putString("categories", this.categories.toString());
        b.putString("company", this.company.toString());
        fragment.setArguments(b);
        return fragment;

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.fragment.load();
    }

    @Override
    protected String getHeaderTitle() {
        return "Select Categories";
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void close() {
        finish();
        // Must follow finish directly to replace the default exit transition.
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the hosted fragment after the base handling, whatever its
        // request code.
        this.fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
