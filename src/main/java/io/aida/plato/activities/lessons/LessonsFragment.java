/*
 * Shows the lessons of one feature in a scrolling list, using a repository built from the
 * "feature_id" argument. The first load comes through bindContent, which fetches asynchronously
 * and then rebuilds the layout manager, adapter and endless-scroll listener on the recycler view.
 * When the progress display is hidden, a full reload runs, and the list is rebuilt only if the
 * fetched list differs from the one shown. While the view exists, the fragment listens on the
 * event bus and swaps in lessons posted as updates.
 */
package io.aida.plato.activities.lessons;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.app.R;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.model.Lesson;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.LessonsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.compare.ItemComparator;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

public class LessonsFragment extends StarterFragment {

    private LessonsRepository loader;

    private RecyclerView recyclerView;

    private String featureId;


    private LearningModuleList lessonList = new LearningModuleList();

    private LessonListAdapter lessonsAdapter;

    private RecyclerView.OnScrollListener lessonsScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, or this line fails; the repository below is tied
        // to this feature id.
        Bundle bundle = getArguments();
        this.featureId = bundle.getString("feature_id");
        this.loader = new LessonsRepository(getActivity(), featureId, level);

    }

    @Override
    protected void onProgressHidden() {
        // Passing null means no pull-to-refresh handler is waiting to be told that the reload
        // finished.
        onRefresh(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with unregister in onDestroyView, so events stop once the view is
        // gone.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }


    // Replaces the matching lesson in the list when an updated lesson is posted
    public void onEvent(PostEvent event) {
        // The adapter check skips events that arrive before the first load, and posts of other
        // types are ignored.
        if (lessonsAdapter != null && event.type.equals("Lesson")) {
            // The posted JSON becomes a Lesson, and an existing row counts as the same lesson when
            // the ids are equal.
            lessonsAdapter.replaceMatching(new Lesson(JsonParser.parse(event.data)), new ItemComparator<Lesson>() {
                @Override
                public boolean isSame(Lesson a, Lesson b) {
                    return a.getId().equals(b.getId());
                }
            });
        }

    }


    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);

        getView().findViewById(R.id.loading_container).setVisibility(View.GONE);

        RecyclerUtils.configure(recyclerView);
    }

    @Override
    public void setupData() {
        loadState.attach(this, palette);
    }


    private void loadLessons() {
        loader.loadAsync(new ActivityBoundCallback<LearningModuleList>(this) {
            @Override
            public void onResult(boolean success, LearningModuleList data) {
                // A new layout manager is made on each load because the new endless-scroll
                // listener is built around it.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                lessonList = data;
                GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener(loader, getView(), layoutManager, false);
                lessonsAdapter = new LessonListAdapter(getActivity(), lessonList, scrollListener, getView(), level, featureId);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(lessonsAdapter));
                // Removing the previous listener keeps repeated loads from stacking several scroll
                // listeners on the same view.
                if (lessonsScrollListener != null) {
                    recyclerView.removeOnScrollListener(lessonsScrollListener);
                }
                lessonsScrollListener = scrollListener;
                recyclerView.addOnScrollListener(scrollListener);
                hideProgress();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lessons;
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        loader.loadAll(new ResultCallback<LearningModuleList>() {
            @Override
            public void onResult(boolean success, LearningModuleList data) {
                // The handler is completed whether or not the load succeeded.
                if (handler != null) {
                    handler.complete();
                }
                // A failed load, a detached fragment or an unchanged list leaves the current list
                // in place; otherwise the list is rebuilt through loadLessons.
                if (success && isAttached() && !lessonList.equals(data)) {
                    loadLessons();
                }
            }
        });
    }

    @Override
    protected void bindContent() {
        loadLessons();
    }
}
