/*
 * Shows the details of a single sponsor. onCreate rebuilds the Sponsor from the JSON text in the
 * "sponsor" argument and loads the organisation config. setupViews looks up the views, and
 * setupData wires taps on the phone, email and web cards to outside apps. refresh colours
 * everything from the inherited palette. bindContent fills in the texts and images, hides the
 * cards whose value is empty, and then hides progress. Later steps use the sponsor, config and
 * views that earlier steps set.
 */
package io.aida.plato.activities.sponsors;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.App;
import io.aida.plato.model.Sponsor;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

public class SponsorFragment extends StarterFragment {

    private App config;
    private TextView email;
    private TextView about;
    private TextView emailLabel;
    private TextView aboutLabel;
    private TextView webLabel;
    private TextView phoneLabel;
    private TextView web;
    public CoverImageView coverImage;
    public ImageView logoImage;
    private View emailCard;
    private View webCard;
    private View phoneCard;
    public TextView title;
    private View emailSeparator;
    private View aboutCard;
    private RecyclerView list;
    private TextView phone;
    private View phoneSeparator;
    private View aboutSeparator;
    private View webSeparator;
    private View card;
    private Sponsor sponsor;
    private ImageView phoneIcon;
    private ImageView emailIcon;
    private ImageView webIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, and the inherited level is read only after it.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The text comes from Sponsor.toString, as written by SponsorModalActivity.createFragment.
        sponsor = new Sponsor(JsonParser.parse(bundle.getString("sponsor")));
        // Kept for the logo fallback in bindData, which uses the organisation's branding image.
        config = new OrganisationService(getActivity(), level).current();
    }

    @Override
    public void setupViews() {
        card = getView().findViewById(R.id.card);
        // The title id is taken from the facebook library's R class, not this app's.
        title = (TextView) getView().findViewById(com.facebook.R.id.title);
        coverImage = (CoverImageView) getView().findViewById(R.id.cover_image);
        logoImage = (ImageView) getView().findViewById(R.id.logo_image);
        emailCard = getView().findViewById(R.id.email_card);
        email = (TextView) getView().findViewById(R.id.email);
        emailLabel = (TextView) getView().findViewById(R.id.email_label);
        webCard = getView().findViewById(R.id.web_card);
        web = (TextView) getView().findViewById(R.id.web);
        webLabel = (TextView) getView().findViewById(R.id.web_label);
        phoneCard = getView().findViewById(R.id.phone_card);
        phone = (TextView) getView().findViewById(R.id.phone);
        phoneLabel = (TextView) getView().findViewById(R.id.phone_label);
        aboutCard = getView().findViewById(R.id.about_card);
        aboutLabel = (TextView) getView().findViewById(R.id.about_label);
        about = (TextView) getView().findViewById(R.id.about);
        phoneIcon = (ImageView) getView().findViewById(R.id.phone_icon);
        emailIcon = (ImageView) getView().findViewById(R.id.email_icon);
        webIcon = (ImageView) getView().findViewById(R.id.web_icon);
        list = (RecyclerView) getView().findViewById(R.id.list);
        // The sponsor layout includes a list that this screen keeps hidden.
        list.setVisibility(View.GONE);
        webSeparator = getView().findViewById(R.id.card_separator_web);
        emailSeparator = getView().findViewById(R.id.card_separator_email);
        phoneSeparator = getView().findViewById(R.id.card_separator_phone);
        aboutSeparator = getView().findViewById(R.id.card_separator_about);
    }

    @Override
    public void setupData() {
        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+sponsor.getPhone()));
                getActivity().startActivity(intent);
            }
        });

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"+sponsor.getEmail()));
                // The message/rfc822 type targets apps that handle email messages.
                intent.setType("message/rfc822");
                // The recipient goes in EXTRA_EMAIL as a one-element array, and the subject and
                // body start empty.
                new IntentBuilder(intent)
                        .putStringArray(Intent.EXTRA_EMAIL, new String[]{sponsor.getEmail()})
                        .putString(Intent.EXTRA_SUBJECT, "")
                        .putString(Intent.EXTRA_TEXT, "").apply();
                getActivity().startActivity(intent);
            }
        });

        webCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String webUrl = sponsor.getWeb();
                if(webUrl == null || (!webUrl.startsWith("http://") && !webUrl.startsWith("https://"))) {
                    webUrl = "http://"+webUrl;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                // Unlike the phone and email cards, this one starts the activity through the
                // fragment rather than through getActivity().
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());

        // Each card's text views go in the first list with the second left empty; the list adapter
        // passes its titles in the second list instead.
        palette.applyCardAndTexts(card, Arrays.asList(new TextView[]{this.title}), new ArrayList<TextView>());
        palette.applyCardAndTexts(emailCard, Arrays.asList(new TextView[]{email}), new ArrayList<TextView>());
        palette.applyCardAndTexts(phoneCard, Arrays.asList(new TextView[]{phone}), new ArrayList<TextView>());
        palette.applyCardAndTexts(aboutCard, Arrays.asList(new TextView[]{aboutLabel, about}), new ArrayList<TextView>());
        palette.applyCardAndTexts(webCard, Arrays.asList(new TextView[]{web}), new ArrayList<TextView>());

        // The labels and icons share the secondary colour, so they read as one accent on every
        // card.
        emailLabel.setTextColor(palette.secondaryColor());
        webLabel.setTextColor(palette.secondaryColor());
        phoneLabel.setTextColor(palette.secondaryColor());

        // Each refresh builds the icons again as bitmaps tinted from the black drawables, so a
        // palette change also recolours them.
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, palette.secondaryColor()));
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.email_black_filled, palette.secondaryColor()));
        webIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.open_web_black_filled, palette.secondaryColor()));

        // The separators use the text-on-card colour so they match the text inside the cards.
        webSeparator.setBackgroundColor(palette.textOnCardColor());
        phoneSeparator.setBackgroundColor(palette.textOnCardColor());
        aboutSeparator.setBackgroundColor(palette.textOnCardColor());
        emailSeparator.setBackgroundColor(palette.textOnCardColor());
    }

    @Override
    protected void bindContent() {
        // Content is filled in before progress hides, so the spinner never reveals blank fields.
        bindData();
        hideProgress();
    }

    private void bindData() {
        title.setText(sponsor.getName());
        // The cover is shown only when it has at least one image; with an empty list the view is
        // removed from the layout.
        if(sponsor.getCover().getImages().size() > 0) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setCover(sponsor.getCover());
        } else {
            coverImage.setVisibility(View.GONE);
        }
        // A sponsor without a logo URL shows the organisation's branding image instead.
        if(StringUtils.isNotEmpty(sponsor.getLogoUrl())) {
            Picasso.get().load(sponsor.getLogoUrl())
                    .into(logoImage);
        } else {
            Picasso.get().load(config.getBranding().getImageUrl())
                    .into(logoImage);
        }
        // Each optional card is set to GONE when its value is empty, so it takes no space. The
        // labels below are still set for hidden cards.
        if(StringUtils.isNotEmpty(sponsor.getAbout())) {
            about.setText(sponsor.getAbout());
        } else {
            aboutCard.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(sponsor.getEmail())) {
            emailCard.setVisibility(View.GONE);
        } else {
            email.setText(sponsor.getEmail());
        }
        if(StringUtils.isEmpty(sponsor.getPhone())) {
            phoneCard.setVisibility(View.GONE);
        } else {
            phone.setText(sponsor.getPhone());
        }
        if(StringUtils.isEmpty(sponsor.getWeb())) {
            webCard.setVisibility(View.GONE);
        } else {
            web.setText(sponsor.getWeb());
        }

        // The label texts come from the inherited strings lookup rather than from layout
        // resources.
        aboutLabel.setText(strings.getString("global.labels.about"));
        emailLabel.setText(strings.getString("global.labels.email"));
        phoneLabel.setText(strings.getString("global.labels.phone"));
        webLabel.setText(strings.getString("global.labels.web"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sponsor;
    }

    /**
     * Nothing happens after progress hides, unlike SponsorListFragment, which starts a refresh at
     * that point.
     */
    @Override
    public void onProgressHidden() {

    }

}
