/*
 * Hosts a DocumentFragment in a modal for one document named by the "item_id" and "feature_id"
 * extras. onCreate builds the fragment's arguments, including the activity's level, and places the
 * fragment in the fragment container; onResume then asks it to load each time the activity comes
 * to the foreground. The action button is wired to the fragment only when it implements Callback,
 * in which case clicks deliver through it and the icon value comes from its count; otherwise the
 * button is hidden and -1 is returned as the icon.
 */
package io.aida.plato.activities.documents;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class DocumentDirectModalActivity extends ModalActivity {

    private DocumentFragment documentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intent = getIntent().getExtras();

        String itemId = intent.getString("item_id");
        String featureId = intent.getString("feature_id");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        documentFragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("item_id", itemId);
        args.putString("feature_id", featureId);

        documentFragment.setArguments(args);

        // commit schedules the transaction rather than running it at once.
        transaction.replace(R.id.fragment_container, documentFragment).commit();


        if (!(documentFragment instanceof Callback)) {
            hideActionButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (documentFragment != null) {
            // Runs on every resume, not only the first, so returning to this activity starts a new
            // load.
            documentFragment.load();
        }
    }

    @Override
    protected void onActionClick() {
        if (documentFragment instanceof Callback) {
            ((Callback)documentFragment).deliver(new ResultCallback<Object>() {
                @Override
                public void onResult(final boolean success, final Object result) {
                    enableAction();
                }
            });
        } else {
            enableAction();
        }
    }

    @Override
    protected int getActionIconRes() {
        if (documentFragment instanceof Callback) {
            // The Callback's count is returned directly as the icon value.
            return ((Callback)documentFragment).getCount();
        }
        return -1;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getHeaderTitle() {
        return "";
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
}
