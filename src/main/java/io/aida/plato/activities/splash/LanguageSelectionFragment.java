/*
 * Lets the user choose a level's language from the app's configured languages and apply it. The
 * level comes from the "level" argument. bindContent fills the list through LanguageAdapter from
 * the cached app. The apply button saves the adapter's current code, queues FCM registration,
 * routes to the reload step and closes the host activity. If no code is selected, a toast asks the
 * user to choose one.
 */
package io.aida.plato.activities.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.model.App;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageSelectionFragment extends StarterFragment implements Callback {


    private OrganisationService config;
    private OrganisationLevel level7;
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    private Button applyButton;
    private LinearLayout container;
    private TextView chooseLabel;
    private StringResolver labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must pass the level as a Parcelable under "level" before onCreate, as
        // LanguageSelectionModalActivity does.
        level7 = getArguments().getParcelable("level");
        // The store and string resolver are built once here and reused by populateList and the
        // button handlers.
        config = level7.createStore(getActivity());
        labels = new StringResolver(getActivity(), level7);
    }

    @Override
    public void setupViews() {

        recyclerView = (RecyclerView)getView().findViewById(R.id.list);
        applyButton = (Button) getView().findViewById(R.id.apply);
        container = (LinearLayout)getView().findViewById(R.id.container);
        chooseLabel = (TextView)getView().findViewById(R.id.choose_language);




    }

    @Override
    public void setupData() {

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code means no row was tapped and no saved language seeded the adapter,
                // so nothing is saved or routed.
                if (StringUtils.isNotEmpty(adapter.getCurrentCode())){

                    // The language is saved before registration and routing, so both start after
                    // the preference already holds the new code.
                    AppPreferences.setLanguage(getActivity(), level7, adapter.getCurrentCode());

                    //register fcm
                    Intent registrationIntent = new Intent(getActivity(), RegistrationIntentService.class);
                    RegistrationIntentService.enqueue(getActivity(), registrationIntent);

                    SplashRouter.dispatchStep(SplashRouter.STEP_RELOAD, getActivity(), level7);
                    // Finishes the host activity after the router has been asked to move on,
                    // closing the modal.
                    getActivity().finish();

                }else{
                    Toasts.showToast(getActivity(), labels.getString("language_selection.labels.select_language"));
                }
            }
        });



    }

    protected void populateList(){

        App app = config.current();

        // With no cached app, no adapter is created and no rows appear. Only the apply label is
        // set.
        if (app != null){


            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());


            adapter = new LanguageAdapter(getActivity(), level7, app.getLanguages(), AppPreferences.getLanguage(getActivity(), level7));
            recyclerView.setLayoutManager(mLayoutManager);



            // Tells the RecyclerView that item changes do not change its own size, so it can skip
            // relayouting itself.
            recyclerView.setHasFixedSize(true);
            // The field keeps the LanguageAdapter itself, which the apply button queries. What is
            // attached is the result of newAdapter.
            recyclerView.setAdapter(newAdapter(adapter));


        }

        applyButton.setText(labels.getString("language_selection.labels.apply"));


    }

    @Override
    public void refresh() {
        palette.applyCardColor(container);
        palette.applySecondaryButtons(Arrays.asList(applyButton));
        palette.applyPrimaryWithTexts(chooseLabel, Arrays.asList(chooseLabel), new ArrayList<TextView>());
    }

    @Override
    protected void bindContent() {
        // The list is filled before hideProgress, so the progress view goes away over a populated
        // list.
        populateList();
        hideProgress();
    }

    @Override
    public void onProgressHidden() {

    }


    @Override
    public void deliver(ResultCallback<Object> resultCallback) {

    }

    @Override
    public int getCount() {
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.get_languages;
    }
}
