/*
 * Builds one five-star bar for each category of a company passed as JSON, then submits every
 * category rating and a feedback text through CompanyRepository.rateCompany. onCreate parses the
 * company, and setupViews finds the container, the feedback field and the button. setupData adds
 * the bars and keeps each under its category id in the ratings map, which the click handler later
 * reads. The button is disabled while the request runs, and the host activity is finished on
 * success.
 */
package io.aida.plato.activities.marketplace;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Business;
import io.aida.plato.model.Category;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.CompanyRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

// A review of a company: a rating per company category and a feedback text
public class NewCompanyRatingFragment extends StarterFragment {

    private Business company;
    private LinearLayout ratingsContainer;
    private EditText feedbackEdit;
    private Button rateButton;
    /**
     * Kept in insertion order, so the submitted values follow the order in which the bars are
     * shown; keyed by category id, so two categories with the same id keep only the later bar.
     */
    private final Map<String, RatingBar> ratings = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        company = new Business(JsonParser.parse(getArguments().getString("company")));
    }

    @Override
    public void setupViews() {
        ratingsContainer = (LinearLayout) getView().findViewById(R.id.category_ratings_container);
        feedbackEdit = (EditText) getView().findViewById(R.id.feedback_edit);
        rateButton = (Button) getView().findViewById(R.id.rate);
    }

    @Override
    public void setupData() {
        for (Category category : company.getCategories()) {
            TextView name = new TextView(getActivity());
            name.setText(category.getName());
            RatingBar ratingBar = new RatingBar(getActivity());
            ratingBar.setNumStars(5);
            // A step of one star keeps each rating a whole number from 0 to 5, so the int cast at
            // submit loses nothing.
            ratingBar.setStepSize(1);
            ratingsContainer.addView(name);
            // Each category gets a name label above its bar; a company with no categories shows
            // only the feedback field and submits an empty set of values.
            ratingsContainer.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ratings.put(category.getId(), ratingBar);
        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonBuilder values = new JsonBuilder();
                for (Map.Entry<String, RatingBar> rating : ratings.entrySet()) {
                    // Each bar's rating is cast to int under its category id, e.g. 4.0 stars
                    // becomes 4, and a bar never touched is sent as 0.
                    values.put(rating.getKey(), (int) rating.getValue().getRating());
                }
                // The button stays disabled until the callback runs, so one tap gives one
                // submission.
                rateButton.setEnabled(false);
                new CompanyRepository(getActivity(), level).rateCompany(company.getId(), values.build(), feedbackEdit.getText().toString().trim(), new ResultCallback<Business>() {
                    @Override
                    public void onResult(boolean success, Business result) {
                        // A callback that arrives after the fragment is detached is ignored, and
                        // the button is left as it is.
                        if (!isAttached()) {
                            return;
                        }
                        rateButton.setEnabled(true);
                        if (success) {
                            Toasts.showAltToast(getActivity(), strings.getString("marketplace.company_rating.message.success"));
                            // On success the host screen closes; on failure the bars and feedback
                            // keep their values for a retry.
                            getActivity().finish();
                        } else {
                            Toasts.showToast(getActivity(), strings.getString("marketplace.company_rating.message.error"));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void bindContent() {
        hideProgress();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applyCardAndTexts(ratingsContainer, new ArrayList<TextView>(), new ArrayList<TextView>());
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(feedbackEdit));
        palette.applySecondaryButtons(Arrays.asList(rateButton));
        feedbackEdit.setHint(strings.getString("marketplace.company_rating.labels.feedback"));
        rateButton.setText(strings.getString("marketplace.company_rating.labels.submit"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_company_rating;
    }
}
