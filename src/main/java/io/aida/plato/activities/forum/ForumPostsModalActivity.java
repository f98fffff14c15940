/*
 * Modal screen that shows the posts of one forum category. In onCreate it rebuilds the Category
 * from the JSON string in the "category" extra, and that category supplies the header title. It
 * then adds ForumPostsFragment with the level, the feature id and the category serialised again.
 * The fragment is loaded on each resume, and closing uses the same fade and top-to-bottom exit as
 * the comments modal.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Category;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

public class ForumPostsModalActivity extends ModalActivity {

    private Category category;
    private StarterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is the category's toString() output from CategoryAdapter. It is parsed here
        // before createFragment and getHeaderTitle, both of which dereference category.
        category = new Category(JsonParser.parse(extras.getString("category")));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(R.id.fragment_container, fragment).commit();

        hideActionButton();
    }

    private StarterFragment createFragment() {
        StarterFragment fragment = new ForumPostsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("level", level);
        bundle.putString("feature_id", extras.getString("feature_id"));
        // The category is turned back into a string because fragment arguments carry it as plain
        // text, not as a Category object.
        bundle.putString("category", category.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment loads on every resume, so returning from a post refreshes the list.
        fragment.load();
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
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        // The header shows the category's own name rather than a fixed label.
        return category.getName();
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
