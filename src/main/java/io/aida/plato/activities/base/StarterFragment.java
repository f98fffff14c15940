package io.aida.plato.activities.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.navigation.HideBadgeEvent;
import io.aida.plato.components.refresh.LoadState;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.AnalyticsEvent;
import io.aida.plato.repository2.AnalyticsReporter;
import io.aida.plato.repository2.MyNotificationsRepository;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

/**
 * Base fragment. It shows a progress wheel first and, after load(), inflates getLayoutId() into
 * the content frame.
 */
public abstract class StarterFragment extends Fragment implements ScreenLifecycle {

    protected LoadState loadState = new LoadState();
    protected OrganisationLevel level;
    protected ThemeStyler palette;
    protected StringResolver strings;
    private boolean animated = false;
    /**
     * 0 means not loaded yet. 1 means load() ran before the view existed. 2 means the content has
     * been built.
     */
    private int loadStep = 0;
    protected AnalyticsReporter eventLogger;
    protected String featureId, itemId, featureType;

    private ViewGroup contentFrame;
    protected ProgressWheel progressWheel;

    protected UserApiClient tracker;

    protected String className = this.getClass().getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        level = args.getParcelable("level");
        if (level == null) {
            throw new RuntimeException("Level should not be null");
        }
        tracker = new UserApiClient(getActivity(), level);

        featureId = args.getString("feature_id");
        // item_id and feature_type default to "" rather than null.
        itemId = args.getString("item_id", "");
        featureType = args.getString("feature_type", "");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Themeing
        palette = new ThemeStyler(getActivity(), level);
        strings = new StringResolver(getActivity(), level);
        progressWheel = (ProgressWheel) getView().findViewById(R.id.fragment_starter_progress_wheel);
        progressWheel.setBarColor(palette.textOnBgColor());
        palette.applyGradient(getView());

        contentFrame = (ViewGroup) getView().findViewById(R.id.fragment_starter_content_frame);
        contentFrame.setVisibility(View.GONE);

        eventLogger = new AnalyticsReporter(getActivity(), level);

        // Catches up on a load() that arrived before the view was ready.
        if (loadStep == 1) {
            showContent();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_starter, container, false);
    }

    public void load() {

        logView();

        // Opening a feature marks its notifications as read and hides its badge.
        if (StringUtils.isNotEmpty(featureId)) {

            MyNotificationsRepository repository = new MyNotificationsRepository(getActivity(), featureId, level);
            String updateJson = new JsonBuilder().put("unread", false).build().toString();
            repository.parseItem(updateJson);
            EventBus.getDefault().post(new HideBadgeEvent(featureId));

        }

        // At step 1, load() does nothing because showContent is already waiting to run. At step 2
        // it only calls onProgressHidden again.
        if (loadStep == 0) {

            if (isAttached()) {
                showContent();
            } else {
                loadStep = 1;
            }

        } else if (loadStep == 2) {
            onProgressHidden();
        }

    }

    protected void logView() {

        if (isAttached() && StringUtils.isNotEmpty(featureId)) {

            AnalyticsEvent event = AnalyticsEvent.create(
                    featureType, AppPreferences.getAttendeeIdentity(getActivity(), level), featureId, itemId);
            eventLogger.track(event);

        }

    }

    public void showContent() {


        // Content is built after 500 ms. The fragment may have been detached by then, so
        // attachment is checked again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isAttached()) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View itemContent = inflater.inflate(getLayoutId(), contentFrame, false);
                contentFrame.addView(itemContent);

                // Order matters. initViews looks up views inside the layout inflated just above,
                // and bindContent and onContentReady run only after setup and refresh.
                setupViews();
                initViews();
                setupData();
                StarterFragment.this.refresh();

                bindContent();

                onContentReady();
                // Set only after the content is built. Later load() calls take the step 2 path.
                loadStep = 2;

            }
        }, 500);


    }

    protected void hideProgress() {

        if (isAttached()) {

            // The fade-out runs only once per fragment instance.
            if (!animated) {

                new com.easyandroidanimations.library.FadeOutAnimation(progressWheel).setListener(new com.easyandroidanimations.library.AnimationListener() {

                    @Override
                    public void onAnimationEnd(com.easyandroidanimations.library.Animation animation) {

                        // Content fades in only after the wheel has faded out: 200 ms out, then
                        // 150 ms in.
                        new com.easyandroidanimations.library.FadeInAnimation(contentFrame).setDuration(150L).animate();

                    }

                }).setDuration(200L).animate();

                onProgressHidden();

                // Refreshes again 200 ms later, once the wheel's fade-out has had time to finish.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (isAttached()) {
                            StarterFragment.this.refresh();
                        }

                    }
                }, 200);

                animated = true;

            }

        }

    }

    protected abstract void bindContent();

    public boolean isAttached() {
        // UI work needs both the activity and the view. Either can be null during attach or
        // teardown.
        return getActivity() != null && getView() != null;
    }

    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        Toasts.showToast(getActivity(), "refresh called");
    }

    public jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter newAdapter(RecyclerView.Adapter adapter) {
        return new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter);
    }

    //Template methods
    protected void onContentReady() {

    }

    protected void onProgressHidden() {
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    public boolean isAnimated() {
        return animated;
    }

    @Override
    public void onPause() {

        // Subclass cleanup runs before the framework's onPause.
        onPauseCleanup();
        super.onPause();

    }

    public void onPauseCleanup() {

        //Derived fragments should override

    }
}
