/*
 * Shows the items of one lesson (presentations, assessments and surveys) within a learning module.
 * bindContent looks up the lesson by itemId in the module list the repository loads. If it is
 * found, the list is shown at once and refreshed quietly with reload(false); if not, reload(true)
 * fetches it behind a loading overlay. reload fetches the raw lesson JSON and rebuilds the adapter
 * only when the lesson has changed. While the view exists, EventBus events of type Assessment or
 * Survey refresh the matching row, and once progress is hidden, assessment results are synced for
 * a logged-in user.
 */
package io.aida.plato.activities.lessons;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.model.Lesson;
import io.aida.plato.model.LessonItem;
import io.aida.plato.model.Survey2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.repository2.LessonsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

public class LearningModuleFragment extends ItemFragment {

    private RecyclerView recyclerView;
    private Lesson lesson;
    private LessonsRepository lessonsRepository;
    private LessonItemsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strings = new StringResolver(getActivity(), level);
        // The repository must exist before bindContent and reload run, since both go through it;
        // featureId and level come from ItemFragment.
        this.lessonsRepository = new LessonsRepository(getActivity(),this.featureId,level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with the unregister in onDestroyView, so events reach this
        // fragment only while its view exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * greenrobot EventBus delivers posted events to public methods named onEvent with a matching
     * parameter type.
     */
    public void onEvent(PostEvent postEvent){
        if(postEvent.type.equals("Assessment")){
            // The event payload is parsed into an Assessment only so it can be matched by equals
            // against the lesson's items; the search stops at the first match.
            Assessment assessment = new Assessment(JsonParser.parse(postEvent.data));
            if(adapter != null){
                // lesson is non-null here, because the adapter is only built from
                // lesson.getItems().
                for(LessonItem lessonItem: lesson.getItems()){
                    if(lessonItem.isAssessment() && lessonItem.getAssessment().equals(assessment)){
                        // The row is refreshed with the lesson's own item object, not with the
                        // object parsed from the event.
                        adapter.replaceItem(lessonItem);
                        break;
                    }
                }
            }
        } else if(postEvent.type.equals("Survey")) {
            Survey2 survey = new Survey2(JsonParser.parse(postEvent.data));
            if(adapter != null){
                for(LessonItem lessonItem: lesson.getItems()){
                    if(lessonItem.isSurvey() && lessonItem.getSurvey().equals(survey)){
                        adapter.replaceItem(lessonItem);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lesson;
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected void reload(boolean wasProgressShown) {
        // True only when no stored lesson was found; then the retry overlay is hidden and the
        // loading overlay spins, while a background refresh shows nothing.
        if(wasProgressShown) {
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);
            progressWheel2.spin();
        }

        lessonsRepository.fetchRaw(this.itemId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String rawLesson) {
                if(success && isAttached()) {
                    Lesson lesson = new Lesson(JsonParser.parse(rawLesson));
                    // Replacing the adapter is skipped when the fetched lesson equals the one
                    // shown, so an unchanged lesson leaves the list as it is.
                    if(!lesson.equals(LearningModuleFragment.this.lesson)) {
                        LearningModuleFragment.this.lesson = lesson;
                        loadAdapter();
                    }

                    if(wasProgressShown)
                    {
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }
                else if(isAttached()){
                    Toasts.showToast(getActivity(),strings.getString("lesson.message.error"));
                    if(wasProgressShown) {
                        loadingOverlay.setVisibility(View.GONE);
                        retryOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }


    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        // The loading container in the layout is hidden straight away; loading state is shown
        // through the overlays instead.
        getView().findViewById(R.id.loading_container).setVisibility(View.GONE);
        RecyclerUtils.configure(recyclerView);



    }

    @Override
    public void onProgressHidden() {
        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {
                AssessmentResultsService assessmentResultsService = new AssessmentResultsService(getActivity(),featureId,level);
                // The sync result is not used here; the callback exists only to satisfy the call.
                assessmentResultsService.syncAllWithCallback(new ResultCallback<AssessmentAttempt>() {
                    @Override
                    public void onResult(boolean success, AssessmentAttempt attempt) {


                    }
                });
            }
        });

    }

    private void loadAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // A new adapter is built over lesson.getItems() on each call, so lesson must be set before
        // this runs.
        adapter = new LessonItemsAdapter(getActivity(),level, featureId, lesson.getItems());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(newAdapter(adapter));
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void bindContent() {
        lessonsRepository.loadAsync(new ActivityBoundCallback<LearningModuleList>(this) {
            @Override
            public void onResult(boolean success, LearningModuleList module) {
                // findLesson can return null when the stored module list does not yet contain this
                // lesson.
                lesson = module.findLesson(itemId);
                if(lesson == null){
                    reload(true);
                }
                else {
                    loadAdapter();
                    reload(false);
                }

                // Progress is hidden in both branches; in the not-found case the loading overlay
                // from reload(true) covers the wait.
                hideProgress();
            }
        });
    }
}
