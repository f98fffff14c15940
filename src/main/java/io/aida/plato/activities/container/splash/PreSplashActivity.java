/*
 * Loading screen that prepares a level's downloads before the splash is shown, and displays the
 * app name, icon and a progress bar meanwhile. Loading starts a timed progress animation, then
 * hands two actions to `LoginGuard`. The first runs setup directly. The second may first fetch the
 * default level's current user for this level. Setup downloads the splash images and then the
 * content files, one after the other. When both succeed, the timer stops, the bar fills, and
 * `ContainerSplashActivity` is started with the same level. Any failure stops the timer, clears
 * the bar, and shows a retry button that restarts the whole sequence.
 */
package io.aida.plato.activities.container.splash;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.splash.FileDownloadTask;
import io.aida.plato.activities.splash.ImageDownloadTask;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.repository2.IndexedResultCallback;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;

import io.aida.plato.organisation.R;

import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PreSplashActivity extends AppCompatActivity {

    protected OrganisationLevel level;
    private App appInfo;
    private ThemeStyler screenHelper;
    private ImageDownloadTask splashTask;
    private FileDownloadTask contentTask;
    private Bundle extras;
    private Handler handler;
    private int delayMillis = 2000;
    /**
     * Percentage shown on the bar, from 0 to 100. It is a float so that the 0.5 steps of the timer
     * add up; it is rounded only when displayed.
     */
    private float progress = 0;
    private View container;
    private TextView appNameView;
    private TextView messageView;
    private ImageView appIcon;
    private Button retryButton;
    private MaterialProgressBar progressBar;
    private View loadingContainer;
    private StringResolver stringResolver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();

        level = extras.getParcelable("level");
        stringResolver = new StringResolver(this, level);
        if (level == null) {
            throw new RuntimeException("Cannot work without a level");
        }
        OrganisationService organisationService = new OrganisationService(this, level);
        appInfo = organisationService.current();
        screenHelper = new ThemeStyler(this, level);

        setContentView(R.layout.container_pre_splash);
        // The views must be found before they are styled or filled, because both later steps use
        // these fields.
        findViews();
        styleViews();
        bindContent();
        startLoading();

        // Retry relies on `showError` having already reset the progress to 0. `startLoading` then
        // starts a fresh timer and repeats the full setup chain.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                messageView.setText(stringResolver.getString("splash.message.wait"));
                startLoading();
            }
        });
    }

    private void startLoading() {
        startProgressTimer();
        // The first action runs setup at once. The second, when `LoginGuard` chooses it, may need
        // a user fetch first.
        LoginGuard.runOrFallback(this, level, new Action() {
            @Override
            public void execute() {
                runSetup();
            }
        }, new Action() {
            @Override
            public void execute() {
                // The user is fetched only for a non-default level, and only while the default
                // level's app is standard. The default level's current user is then fetched
                // through this level's client. Success continues to setup; any failure shows the
                // error state.
                if (!level.equals(AppConfig.INSTANCE.getDefaultLevel())
                        && (new OrganisationService(PreSplashActivity.this, AppConfig.INSTANCE.getDefaultLevel())).current().isStandard()) {
                    User currentUser = (new UserApiClient(PreSplashActivity.this, AppConfig.INSTANCE.getDefaultLevel())).getCurrentUser();
                    new UserApiClient(PreSplashActivity.this, level)
                            .fetchUser(currentUser, new IndexedResultCallback<User>() {
                                @Override
                                public void onResult(boolean success, int responseCode, User user) {
                                    if (success) {
                                        runSetup();
                                    } else {
                                        showError();
                                    }
                                }
                            });
                } else {
                    runSetup();
                }
            }
        });
    }

    /**
     * The two downloads are chained. The content task is created and run only after the image task
     * reports success, and either failure goes to `showError`.
     */
    private void runSetup() {
        splashTask = new ImageDownloadTask(this, level, new ResultCallback<Void>() {
            @Override
            public void onResult(boolean success, Void data) {
                if (!success) {
                    showError();
                } else {
                    contentTask = new FileDownloadTask(PreSplashActivity.this, level, new ResultCallback<Void>() {
                        @Override
                        public void onResult(boolean success, Void data) {
                            if (!success) {
                                showError();
                            } else {
                                // The tick chain is stopped first, so a pending tick cannot move
                                // the bar back below 100 after it is filled.
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                progress = 100;
                                updateProgress();
                                // The level is passed on because `ContainerSplashActivity` throws
                                // when it has none.
                                Intent intent = new Intent(PreSplashActivity.this, ContainerSplashActivity.class);
                                new IntentBuilder(intent)
                                        .putParcelable("level", level)
                                        .apply();
                                startActivity(intent);
                                // Finishing removes this screen, so Back does not return to the
                                // loader.
                                finish();
                            }
                        }
                    });
                    contentTask.execute(0);
                }
            }
        });
        splashTask.execute(0);
    }

    private void showError() {
        // Removing all callbacks from the current `Handler` cancels the pending tick, because each
        // tick reposts on the newest `Handler` stored in this field.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        progress = 0;
        updateProgress();
        retryButton.setVisibility(View.VISIBLE);
        messageView.setText(stringResolver.getString("splash.message.error"));
    }

    /**
     * Every 500 ms a tick advances the progress and calls this method again, which replaces
     * `handler` with a new one. Progress climbs by 2 up to 30 (15 ticks), by 1 up to 70 (40
     * ticks), and by 0.5 up to 90 (40 ticks). That is about 47.5 seconds in total. After that the
     * value stays at 90, but ticks keep firing until the callbacks are removed.
     */
    private void startProgressTimer() {

        handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                if (progress < 30) {
                    progress += 2;
                } else if (progress < 70) {
                    progress += 1;
                } else if (progress < 90) {
                    progress += 0.5;
                }
                updateProgress();
                startProgressTimer();
            }
        }, 500);
    }

    private void updateProgress() {
        // `Math.round` rounds half up, so a progress of 30.5 shows as 31.
        progressBar.setProgress(Math.round(progress));
    }

    private void bindContent() {
        appNameView.setText(appInfo.getName());
        Picasso.get()
                .load(appInfo.getInfo().getIconUrl())
                .into(appIcon);
    }

    private void findViews() {
        appIcon = findViewById(R.id.app_icon);
        appNameView = findViewById(R.id.app_name);
        messageView = findViewById(R.id.message);
        retryButton = findViewById(R.id.retry);
        progressBar = findViewById(R.id.progress);
        container = findViewById(R.id.container);
        loadingContainer = findViewById(R.id.loading_container);
    }

    private void styleViews() {
        screenHelper.applyGradient(container);
        screenHelper.applyCardAndTexts(loadingContainer, Arrays.asList(appNameView, messageView), new ArrayList<>());
        screenHelper.applySecondaryButtons(Arrays.asList(retryButton));
        // `ColorStateList` uses the colour of the first state set that matches the view's state.
        // Every entry below holds the same secondary colour, so the bar has that tint in any
        // state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                screenHelper.secondaryColor(),
                screenHelper.secondaryColor(),
                screenHelper.secondaryColor(),
                screenHelper.secondaryColor()
        };
        ColorStateList tintList = new ColorStateList(states, colors);
        progressBar.setProgressTintList(tintList);
    }
}
