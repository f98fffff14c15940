/*
 * Shows a single poll, chosen by itemId2, with its question, optional image, option list and
 * relative time. bindContent first looks the poll up in the list returned by
 * PollsService.loadAsync. If the poll is found it is shown at once and refreshed quietly;
 * otherwise the loading overlay stays up while the poll is fetched. reload parses the fetched JSON
 * into a Poll and redraws only when it differs from the current one. The options are rendered by a
 * PollOptionsAdapter, which receives this fragment so it can check attachment when votes return.
 */
package io.aida.plato.activities.poll;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.PollsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Arrays;

public class PollFragment extends ItemFragment {


    private TextView questionText;
    private AspectImageView contentImage;
    private RecyclerView optionsList;

    private PollOptionsAdapter optionsAdapter;
    private Poll poll;

    private PollsService pollRepository;

    private TextView timeText;
    private PrettyTime timeFormatter;

    private ImageView pollImage;

    private TextView pollLabel;
    private LinearLayout container;
    private StringResolver strings;


    /**
     * The service, time formatter and string resolver all depend on featureId and level, which
     * must already be set when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pollRepository = new PollsService(getActivity(), featureId, level);
        this.timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(getActivity(), level));
        this.strings = new StringResolver(getActivity(), level);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.poll;
    }


    @Override
    public void setupViews() {

        this.questionText = (TextView) getView().findViewById(R.id.question);
        this.contentImage = (AspectImageView) getView().findViewById(R.id.content_image);
        this.optionsList = (RecyclerView) getView().findViewById(R.id.options);
        this.pollImage = (ImageView) getView().findViewById(R.id.poll_image);
        this.pollLabel = (TextView) getView().findViewById(R.id.poll_label);
        this.timeText = (TextView) getView().findViewById(R.id.time);
        this.container = (LinearLayout) getView().findViewById(R.id.container);
    }

    /**
     * Requires poll to be non-null. A new options adapter is built on each call, so a changed poll
     * is redrawn in full rather than patched.
     */
    private void populateViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // A blank question image URL hides the image view instead of loading anything.
        if (StringUtils.isNotBlank(poll.getQuestionImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            Picasso.get().load(poll.getQuestionImageUrl()).into(new PicassoImageTarget(getActivity(), contentImage, true));
        } else {
            contentImage.setVisibility(View.GONE);
        }
        questionText.setText(poll.getQuestion());

        optionsAdapter = new PollOptionsAdapter(getActivity(), poll, level, featureId, this);
        optionsList.setLayoutManager(layoutManager);
        optionsList.setHasFixedSize(true);
        optionsList.setAdapter(newAdapter(optionsAdapter));

        timeText.setText(timeFormatter.format(poll.getDate()));
    }

    /**
     * Reapplies the level's palette to the background, card and texts, and retints the poll icon
     * to the card's text color.
     */
    @Override
    public void refresh() {

        super.refresh();
        palette.applyGradient(getView());
        palette.applyCardAndTexts(container, Arrays.asList(questionText, pollLabel, timeText), new ArrayList<TextView>());
        pollImage.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.polls, palette.textOnCardColor()));
    }

    /**
     * With showLoading, the content is hidden behind the loading overlay until the fetch ends, and
     * a failure switches to the retry overlay. Without it, the fetch runs behind the current
     * content and only a changed poll redraws the views.
     */
    @Override
    protected void reload(final boolean showLoading) {

        if (showLoading) {
            container.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);
            progressWheel2.spin();
        }

        pollRepository.fetchRaw(itemId2, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String str) {

                // Results that arrive after the fragment is detached are ignored, whether they
                // succeeded or failed.
                if (success && isAttached()) {

                    Poll p = new Poll(JsonParser.parse(str));
                    // Comparing with equals avoids rebuilding the adapter when the cached poll
                    // already matches the fetched one.
                    if (!p.equals(poll)) {
                        poll = p;
                        populateViews();
                    }

                    if (showLoading) {
                        loadingOverlay.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                    }
                } else if (isAttached()) {
                    Toasts.showToast(getActivity(), strings.getString("poll.message.error"));
                    if (showLoading) {
                        loadingOverlay.setVisibility(View.GONE);
                        retryOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void setupData() {

    }

    @Override
    protected void bindContent() {

        // The cached list gives an immediate display. A poll missing from it falls back to a full
        // fetch with the loading overlay, while a found poll is shown and then refreshed by
        // reload(false).
        pollRepository.loadAsync(new ActivityBoundCallback<PollList>(this) {
            @Override
            public void onResult(boolean succes, PollList result) {
                poll = result.findPollByIdentity(itemId2);
                if (poll == null) {
                    reload(true);
                } else {
                    populateViews();
                    reload(false);
                }
                hideProgress();
            }
        });
    }

    @Override
    public void onProgressHidden() {

    }
}
