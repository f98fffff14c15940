/*
 * Binds a paged list of Assessment items to rows of the assessments_item layout in a RecyclerView.
 * The base CollectionAdapter holds the list and the scroll listener. This subclass builds one
 * ThemeStyler, one StringResolver and one AssessmentResultsService per adapter, then passes those
 * same instances to each AssessmentViewHolder it creates, which renders its item in bind.
 */
package io.aida.plato.activities.assessment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.AssessmentList;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class AssessmentListAdapter extends CollectionAdapter<Assessment, AssessmentViewHolder> {
    private final OrganisationLevel session;
    private final LayoutInflater inflater;
    private final Context context2;
    private final ThemeStyler optionHelper;
    private final StringResolver assessmentHelper;
    private final AssessmentResultsService answerRepository;
    private final String featureId;

    public AssessmentListAdapter(Context context, AssessmentList polls, EndlessScrollListener listener, View recyclerView, OrganisationLevel session, String featureId) {
        super(context, session, polls, listener, recyclerView);
        this.session = session;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        context2 = context;
        this.optionHelper = new ThemeStyler(context, session);
        this.assessmentHelper = new StringResolver(context, session);
        // Built once here, so every row shares one results service for this featureId and session
        // instead of creating one per row.
        this.answerRepository = new AssessmentResultsService(context, featureId, session);
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AssessmentViewHolder(inflater.inflate(R.layout.assessments_item, viewGroup, false), context2, this.session, featureId, answerRepository, optionHelper,  assessmentHelper);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder viewHolder, int i) {
        // Position i indexes the base class's visible items rather than the list passed to the
        // constructor, and the explicit cast narrows that element to Assessment.
        Assessment assessment = (Assessment)getVisibleItems().get(i);
        viewHolder.bind(assessment);
    }
}
