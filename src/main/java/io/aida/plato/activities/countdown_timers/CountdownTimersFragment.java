/*
 * Fragment that shows a countdown to a banner's date and updates it every second. `bindContent`
 * loads the banners through `loadAsync`. It keeps the list, shows the single banner's background,
 * remaining time and date, and hides the progress indicator. `onProgressHidden` redraws any banner
 * already held, then asks `loadAll` for data. If that data differs from what is held, it is stored
 * and loaded again. Ticks run on `tickHandler`, which is replaced each time a countdown is shown
 * and cleared on pause. `refresh` sets colours and labels, using the banner's own hex colour when
 * it has one.
 */
package io.aida.plato.activities.countdown_timers;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.CountdownBanner;
import io.aida.plato.model.CountdownBannerList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.CountdownLoader;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.organisation.R;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CountdownTimersFragment extends StarterFragment{

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.days_value)
    TextView days;
    @BindView(R.id.hrs_value)
    TextView hours;
    @BindView(R.id.mins_value)
    TextView mins;
    @BindView(R.id.secs_value)
    TextView seconds;
    @BindView(R.id.days_label)
    TextView daysLabel;
    @BindView(R.id.hrs_label)
    TextView hoursLabel;
    @BindView(R.id.mins_label)
    TextView minsLabel;
    @BindView(R.id.secs_label)
    TextView secondsLabel;
    @BindView(R.id.countdown_to)
    TextView countdownTo;
    @BindView(R.id.countdown_date)
    TextView countdownDate;
    @BindView(R.id.countdown_container)
    View countdownContainer;

    /**
     * Owns the current one-second tick chain. Only the `Handler` in this field has its callbacks
     * cancelled, so it is replaced only after the old one is cleared.
     */
    private Handler tickHandler;
    private CountdownLoader countdownLoader;
    /**
     * Starts as an empty list, so `getSingleBanner` can be called before any load has finished.
     */
    private CountdownBannerList countdownData = new CountdownBannerList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String featureId = getArguments().getString("feature_id");
        countdownLoader = new CountdownLoader(getActivity(), featureId, level);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.countdown_timer;
    }


    @Override
    public void onProgressHidden() {
        if (countdownData.getSingleBanner() != null) {
            showCountdown(countdownData.getSingleBanner());
        }
        countdownLoader.loadAll(new ResultCallback<CountdownBannerList>() {
            @Override
            public void onResult(boolean success, CountdownBannerList data) {
                // The data is replaced only if the fragment is still attached and the result
                // differs from what is held. Identical data therefore causes no reload or redraw.
                if (success && isAttached() && !countdownData.equals(data)) {
                    countdownData = data;
                    fetchCountdown();
                }
            }
        });
    }

    @Override
    public void setupData() {

    }

    @Override
    public void setupViews(){
        ButterKnife.bind(this, getView());
    }


    @Override
    public void refresh() {
        palette.applyGradient(getView());
        CountdownBanner banner = countdownData.getSingleBanner();
        // A non-empty banner colour overrides the palette's text colour for all ten countdown
        // texts. Otherwise the text colour used on the background applies.
        if (banner != null && StringUtils.isNotEmpty(banner.getCountdownColor())){
            palette.applyTextColorHex(Arrays.asList(days, mins, seconds, hours, daysLabel, minsLabel, secondsLabel, hoursLabel, countdownTo, countdownDate), banner.getCountdownColor());
        } else {
            palette.applyTextColor(Arrays.asList(days, mins, seconds, hours, daysLabel, minsLabel, secondsLabel, hoursLabel, countdownTo, countdownDate), palette.textOnBgColor());
        }
        daysLabel.setText(strings.getString("info.labels.days"));
        hoursLabel.setText(strings.getString("info.labels.hours"));
        minsLabel.setText(strings.getString("info.labels.minutes"));
        secondsLabel.setText(strings.getString("info.labels.seconds"));
        countdownTo.setText(strings.getString("info.labels.countdown_to"));
    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // Pull-to-refresh reuses the same path: redraw what is held, then reload.
        this.onProgressHidden();
    }

    @Override
    protected void bindContent(){
        fetchCountdown();
    }


    /**
     * Any previous tick chain is cancelled before a new `Handler` is made, so only one chain
     * updates the texts. The time is updated once straight away, so the digits are correct before
     * the first one-second tick.
     */
    private void showCountdown(CountdownBanner banner){
        if (StringUtils.isNotEmpty(banner.getCountdownColor())){
            palette.applyTextColorHex(Arrays.asList(days, mins, seconds, hours, daysLabel, minsLabel, secondsLabel, hoursLabel, countdownTo, countdownDate), banner.getCountdownColor());
        }
        countdownContainer.setVisibility(View.VISIBLE);
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
        }
        tickHandler = new Handler();
        updateTimeLeft(banner.getCountdown());
        scheduleTick(banner.getCountdown());
    }

    /**
     * Each run schedules the next one, so the chain continues until `tickHandler`'s callbacks are
     * removed.
     */
    private void scheduleTick(Date date) {
        tickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeLeft(date);
                scheduleTick(date);
            }
        }, 1000);
    }

    /**
     * Works in whole seconds. When the target date is now or already past, all four values stay 0.
     * Example: a difference of 90061 s gives 1 day, 25−24 = 1 hour, 1501−1500 = 1 minute, and
     * 90061−90060 = 1 second.
     */
    private void updateTimeLeft(Date countdown) {
        long countdownSecs = countdown.getTime()/1000;
        long nowSecs = new Date().getTime()/1000;
        long diffSecs;
        int daysLeft = 0;
        long hoursLeft = 0;
        long minsLeft = 0;
        long secondsLeft = 0;
        if (nowSecs < countdownSecs){
            diffSecs = countdownSecs - nowSecs;
            daysLeft = (int) TimeUnit.SECONDS.toDays(diffSecs);
            hoursLeft = TimeUnit.SECONDS.toHours(diffSecs) - (daysLeft * 24);
            minsLeft = TimeUnit.SECONDS.toMinutes(diffSecs) - (TimeUnit.SECONDS.toHours(diffSecs) * 60);
            secondsLeft = TimeUnit.SECONDS.toSeconds(diffSecs) - (TimeUnit.SECONDS.toMinutes(diffSecs) * 60);
        }
        days.setText(String.valueOf(daysLeft));
        hours.setText(String.valueOf(hoursLeft));
        mins.setText(String.valueOf(minsLeft));
        seconds.setText(String.valueOf(secondsLeft));
    }


    private void fetchCountdown(){
        // The callback is bound to this fragment. The result is stored here, and
        // `onProgressHidden` later compares new data against it.
        countdownLoader.loadAsync(new ActivityBoundCallback<CountdownBannerList>(CountdownTimersFragment.this) {
            @Override
            public void onResult(boolean success, CountdownBannerList countdownBannerList) {
                countdownData = countdownBannerList;
                CountdownBanner banner = countdownBannerList.getSingleBanner();
                if (banner != null){
                    // The background image is loaded only when the banner has a non-empty URL.
                    // Otherwise the image view keeps what it already shows.
                    if (StringUtils.isNotEmpty(banner.getBackgroundUrl())) {
                        Picasso.get().load(banner.getBackgroundUrl()).into(image);
                    }
                    showCountdown(banner);
                    countdownDate.setText(DateUtils.formatLongDate(banner.getCountdown()));
                }
                // The progress indicator is hidden whether or not a single banner was found.
                hideProgress();
            }
        });
    }


    @Override
    public void onPause() {
        // Pending ticks are cancelled so the texts are not updated while the fragment is paused.
        if (tickHandler != null){
            tickHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

}
