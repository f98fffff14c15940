/*
 * Shows a list of surveys in a RecyclerView, one surveys_item row per entry. The base
 * CollectionAdapter keeps the item list, the endless scroll listener and the loading view. This
 * adapter inflates each row and hands the visible item at each position, cast to Survey2, to its
 * holder. It builds one answer repository, one theme styler and one string resolver, and every
 * holder it creates shares them.
 */
package io.aida.plato.activities.surveys;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.ItemList3;
import io.aida.plato.model.Survey2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.SurveyAnswerRepository;

public class SurveyItemsAdapter extends CollectionAdapter {

    protected StringResolver stringProvider;
    private final LayoutInflater inflater;
    private final ThemeStyler viewStyler;
    private final SurveyAnswerRepository answerStore;
    private Context context;
    private OrganisationLevel level;
    private final String featureId;

    public SurveyItemsAdapter(Context context, ItemList3 list, EndlessScrollListener scrollListener, View loadingView, OrganisationLevel level, String featureId) {
        super(context, level, list, scrollListener, loadingView);
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.viewStyler = new ThemeStyler(context, level);
        // This one repository instance is passed to every holder, so all rows read and write
        // answers through the same store for this feature and level.
        answerStore = new SurveyAnswerRepository(context, featureId, level);
        stringProvider = new StringResolver(context, level);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter has a single row layout, so viewType is passed along but never changes the
        // holder type.
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SurveyViewHolder instances.
        bindItem((SurveyViewHolder) holder, position);
    }

    public SurveyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new SurveyViewHolder(inflater.inflate(R.layout.surveys_item, parent, false), context, level, featureId, answerStore, viewStyler, stringProvider);
    }

    public void bindItem(SurveyViewHolder holder, int position) {
        // Positions index the base class's visible items, not the whole list, and each visible
        // item is assumed to be a Survey2.
        Survey2 survey = (Survey2) getVisibleItems().get(position);
        holder.bind(survey);
    }

}
