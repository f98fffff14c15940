/*
 * Fills a home-screen card with up to three recent timeline entries for one feature. loadData asks
 * the TimelineRepository to refresh, calls bindData on success and reschedules itself every 30
 * seconds on its handler. bindData reads the timeline, keeps only entries whose text is not blank,
 * and fills three fixed slots of name, relative time, message and image. R here refers to
 * com.facebook.R, so only the title id uses it, and the slot ids are qualified with the app's own
 * R class.
 */
package io.aida.plato.activities.home;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeedItem;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.model.Post;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.TimelineRepository;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class RecentActivityCard extends CardBase {

    private final TimelineRepository feedLoader;
    private final PrettyTime timeFormatter;

    private TextView title;

    private TextView firstName;
    private TextView firstTime;
    private TextView firstMessage;
    private ImageView firstImage;
    private View firstSeparator;

    private TextView secondName;
    private TextView secondTime;
    private TextView secondMessage;
    private ImageView secondImage;
    private View secondSeparator;

    private TextView thirdName;
    private TextView thirdTime;
    private TextView thirdMessage;
    private ImageView thirdImage;
    private View thirdSeparator;

    public RecentActivityCard(Context context, OrganisationLevel level, Feature model, View rootView, StarterFragment fragment, ThemeStyler theme, StringResolver helper) {
        super(context, level, model, rootView, fragment, theme, helper);
        // These two fields are assigned after the super constructor has already run setupViews,
        // refresh and setupData. Those methods therefore must not use them.
        feedLoader = new TimelineRepository(context, model.getId(), level);
        timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));
    }

    @Override
    protected void loadData() {

        // loadAll is used only as a success signal. The data is read again through loadAsync
        // inside bindData.
        feedLoader.loadAll(new ResultCallback<FeedItemList>() {
            @Override
            public void onResult(boolean result, FeedItemList data) {
                if(result) {
                    bindData();
                }
            }
        });

        // Reload the timeline again every 30 seconds
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 30000);
    }

    @Override
    protected void bindData() {
        // The callback is tied to the owning fragment through ActivityBoundCallback.
        feedLoader.loadAsync(new ActivityBoundCallback<FeedItemList>(this.fragment) {
            @Override
            protected void onResult(boolean ok, FeedItemList value) {
                // Entries with blank text are dropped before slots are assigned. For example, a
                // timeline of an empty-text entry followed by A and B shows A first and B second.
                List<FeedItem> items = Filters.filter(value, new Predicate<FeedItem>() {
                    @Override
                    public boolean test(FeedItem feedItem) {
                        return StringUtils.isNotBlank(feedItem.getText());
                    }
                });

                int size = items.size();

                // Slot n is written only when more than n items remain. Slots with no item keep
                // whatever they showed before. With two items, the third slot is left untouched.
                if(size > 0) {
                    FeedItem item = items.get(0);
                    firstName.setText(item.getName());
                    firstTime.setText(timeFormatter.format(item.getDate()));
                    firstMessage.setText(item.getText());
                    // An entry whose name is exactly "Post" is cast to Post and shows its author's
                    // photo. Any other entry shows its own image URL.
                    if(item.getName().equals("Post")) {
                        String url = ((Post)item).getUser().getPhotoUrl();
                        Picasso.get().load(url).into(firstImage);
                    }else {
                        Picasso.get().load(item.getImageUrl()).into(firstImage);
                    }
                }

                if(size > 1) {
                    FeedItem item = items.get(1);
                    secondName.setText(item.getName());
                    secondTime.setText(timeFormatter.format(item.getDate()));
                    secondMessage.setText(item.getText());
                    if(item.getName().equals("Post")) {
                        String url = ((Post)item).getUser().getPhotoUrl();
                        Picasso.get().load(url).into(secondImage);
                    }else {
                        Picasso.get().load(item.getImageUrl()).into(secondImage);
                    }
                }

                if(size > 2) {
                    FeedItem item = items.get(2);
                    thirdName.setText(item.getName());
                    thirdTime.setText(timeFormatter.format(item.getDate()));
                    thirdMessage.setText(item.getText());
                    if(item.getName().equals("Post")) {
                        String url = ((Post)item).getUser().getPhotoUrl();
                        Picasso.get().load(url).into(thirdImage);
                    }else {
                        Picasso.get().load(item.getImageUrl()).into(thirdImage);
                    }
                }

            }
        });
    }

    @Override
    public void setupData() {

    }

    @Override
    public void setupViews() {
        // The title comes from the com.facebook.R id. Every other view uses the app's R ids, all
        // looked up inside the shared root view.
        title = (TextView) rootView.findViewById(R.id.title);

        firstName  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.name1);
        firstTime  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.time1);
        firstMessage  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.message1);
        firstImage  = (ImageView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.image1);
        firstSeparator = rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.card_separator1);

        secondName  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.name2);
        secondTime  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.time2);
        secondMessage  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.message2);
        secondImage  = (ImageView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.image2);
        secondSeparator = rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.card_separator2);

        thirdName  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.name3);
        thirdTime  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.time3);
        thirdMessage  = (TextView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.message3);
        thirdImage  = (ImageView) rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.image3);
        thirdSeparator = rootView.findViewById(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.id.card_separator3);

    }

    @Override
    public void refresh() {
        // Names and times are styled as card texts, while the title and messages use the general
        // text style. The separators take the text-on-card colour so they match the entries.
        theme.applyCardAndTexts(rootView, Arrays.asList(firstName, secondName, thirdName, firstTime, secondTime, thirdTime), new ArrayList());
        theme.applyTexts(Arrays.asList(title, firstMessage, secondMessage, thirdMessage));
        firstSeparator.setBackgroundColor(theme.textOnCardColor());
        secondSeparator.setBackgroundColor(theme.textOnCardColor());
        thirdSeparator.setBackgroundColor(theme.textOnCardColor());
    }
}
