/*
 * Shows the detail page of one exhibitor: name, hall, stall, categories, logo, contact cards, a
 * sideways product strip and a sideways brochure list. onCreate parses the exhibitor from its JSON
 * argument and loads the current app record, which supplies a fallback logo. setupViews looks up
 * every view, and setupData makes taps on the phone, email and web cards start dial, send and
 * browse intents. bindContent fills the views through populateViews, and refresh applies palette
 * colours and localized label texts. Cards whose field is empty are removed from the layout, and
 * the product and brochure lists are built only when they have items.
 */
package io.aida.plato.activities.exhibitors;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.model.App;
import io.aida.plato.model.DocumentList;
import io.aida.plato.model.Exhibitor;
import io.aida.plato.model.Gallery2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

public class ExhibitorFragment extends StarterFragment {

    /**
     * Parsed once in onCreate from the "exhibitor" argument, then read by populateViews and by the
     * click listeners.
     */
    private Exhibitor exhibitor;
    private TextView aboutView;

    private TextView addressView;
    private TextView webView;
    private TextView titleView;

    private TextView hallView;

    private TextView stallView;

    private String featureId;

    private TextView categoriesView;
    public ImageView logoImage;

    private TextView phoneView;
    private TextView contactPersonView;

    private TextView emailView;

    /**
     * The current app record; populateViews uses its branding logo only when the exhibitor has no
     * logo URL.
     */
    private App dataSource;
    private StringResolver labels;
    private ImageView emailIcon;
    private TextView aboutLabel;
    private View contactPersonSeparator;
    private ImageView phoneIcon;
    private TextView contactPersonLabel;
    private TextView phoneLabel;
    private ImageView contactPersonIcon;
    private View webSeparator;
    private ImageView webIcon;
    private TextView webLabel;
    private View productsCard;
    private View documentsCard;
    private View emailSeparator;
    private TextView emailLabel;
    private TextView addressLabel;
    private View addressSeparator;
    private View aboutSeparator;
    private View productsSeparator;
    private View phoneSeparator;
    private TextView documentsLabel;
    private TextView productsLabel;
    private RecyclerView documentsList;
    private RecyclerView productsList;
    private View card;
    private View contactPersonCard;
    private View phoneCard;

    private View emailCard;
    private View addressCard;
    private View aboutCard;
    private View webCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        exhibitor = new Exhibitor(JsonParser.parse(args.getString("exhibitor")));
        featureId = args.getString("feature_id");
        // Both labels and dataSource are built from the inherited level, so strings and branding
        // come from the same organisation settings.
        labels = new StringResolver(getActivity(), level);
        // current() is called once here, so the fallback logo comes from the app record as it was
        // when the fragment was created.
        dataSource = new OrganisationService(getActivity(), level).current();
    }

    @Override
    public void setupViews() {
        card = getView().findViewById(R.id.card);
        titleView = (TextView) getView().findViewById(com.facebook.R.id.title);
        hallView = (TextView) getView().findViewById(R.id.hall);
        stallView = (TextView) getView().findViewById(R.id.stall);
        categoriesView = (TextView) getView().findViewById(R.id.categories);
        logoImage = (ImageView) getView().findViewById(R.id.logo_image);
        contactPersonCard = getView().findViewById(R.id.contact_person_card);
        contactPersonView = (TextView) getView().findViewById(R.id.contact_person);
        contactPersonIcon = (ImageView) getView().findViewById(R.id.contact_person_icon);
        contactPersonLabel = (TextView) getView().findViewById(R.id.contact_person_label);

        phoneCard = getView().findViewById(R.id.phone_card);
        phoneView = (TextView) getView().findViewById(R.id.phone);
        phoneIcon = (ImageView) getView().findViewById(R.id.phone_icon);
        phoneLabel = (TextView) getView().findViewById(R.id.phone_label);


        emailView = (TextView) getView().findViewById(R.id.email);
        emailCard = getView().findViewById(R.id.email_card);
        emailIcon = (ImageView) getView().findViewById(R.id.email_icon);
        emailLabel = (TextView) getView().findViewById(R.id.email_label);

        addressView = (TextView) getView().findViewById(R.id.address);
        addressCard = getView().findViewById(R.id.address_card);
        addressLabel = (TextView) getView().findViewById(R.id.address_label);


        aboutLabel = (TextView) getView().findViewById(R.id.about_label);
        aboutView = (TextView) getView().findViewById(R.id.about);
        aboutCard = getView().findViewById(R.id.about_card);

        webView = (TextView) getView().findViewById(R.id.web);
        webCard = getView().findViewById(R.id.web_card);
        webIcon = (ImageView) getView().findViewById(R.id.web_icon);
        webLabel = (TextView) getView().findViewById(R.id.web_label);


        productsCard = getView().findViewById(R.id.products_card);
        productsList = (RecyclerView) getView().findViewById(R.id.products_list);
        productsLabel = (TextView) getView().findViewById(R.id.products_label);


        documentsCard = getView().findViewById(R.id.documents_card);
        documentsList = (RecyclerView) getView().findViewById(R.id.documents_list);
        documentsLabel = (TextView) getView().findViewById(R.id.documents_label);

        //Card seperators
        contactPersonSeparator = getView().findViewById(R.id.card_separator_contact_person);
        webSeparator = getView().findViewById(R.id.card_separator_web);
        addressSeparator = getView().findViewById(R.id.card_separator_address);
        emailSeparator = getView().findViewById(R.id.card_separator_email);
        phoneSeparator = getView().findViewById(R.id.card_separator_phone);
        aboutSeparator = getView().findViewById(R.id.card_separator_about);
        productsSeparator = getView().findViewById(R.id.card_separator_products);
    }

    @Override
    public void setupData() {
        // Each listener reads the exhibitor when tapped. A hidden card gets no taps, and
        // populateViews hides the phone, email and web cards when their field is empty.
        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The non-empty check also guards a visible card. The number is put after
                    // "tel:", so "12345" becomes "tel:12345", and any failure to start the dialer
                    // is logged instead of propagating.
                    if(exhibitor.getCompanyPhone() != null && !exhibitor.getCompanyPhone().isEmpty())
                    {
                        Intent intent =  new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+exhibitor.getCompanyPhone()));
                        startActivity(intent);
                    }

                }catch (Exception ignored) {
                    Log.e("ExhibitorFragment", "Call Swahaa!", ignored);
                }
            }
        });

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(exhibitor.getCompanyEmail() != null && !exhibitor.getCompanyEmail().isEmpty()) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The intent carries only the recipient, in EXTRA_EMAIL as a one-element
                        // array, and the chooser lets the user pick the mail app. Failures are
                        // logged the same way as for the phone card.
                        emailIntent.setType("plain/text");
                        IntentBuilder builder = new IntentBuilder(emailIntent);
                        builder.putStringArray(android.content.Intent.EXTRA_EMAIL, new String[]{(exhibitor.getCompanyEmail())})
                                .apply();
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    }
                }catch (Exception ignored) {
                    Log.e("ExhibitorFragment", "Email Swahaa!", ignored);
                }
            }
        });

        webCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (exhibitor.getCompanyWebsite() != null &&
                        (exhibitor.getCompanyWebsite().startsWith("http://") || exhibitor.getCompanyWebsite().startsWith("https://")))? exhibitor.getCompanyWebsite() : "http://" + exhibitor.getCompanyWebsite() ;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
    }

    private void populateViews() {
        // The title shows the exhibitor's sort name, the same value the modal header uses.
        titleView.setText(exhibitor.getSortName());
        // Without its own logo URL the exhibitor shows the app's branding logo; both load
        // asynchronously through Picasso into a PicassoImageTarget on logoImage.
        if(StringUtils.isNotEmpty(exhibitor.getCompanyLogoUrl())) {
            Picasso.get().load(exhibitor.getCompanyLogoUrl()).into(new PicassoImageTarget(getActivity(), logoImage, true));
        } else {
            Picasso.get().load(dataSource.getBranding().getLogoUrl()).into(new PicassoImageTarget(getActivity(), logoImage, true));
        }

        // The contact, address, email, phone, about and web cards are only ever set GONE here,
        // never set back to VISIBLE, so a filled card keeps the visibility the layout gives it.
        if(StringUtils.isEmpty(exhibitor.getContactName())) {
            contactPersonCard.setVisibility(View.GONE);
        } else {
            contactPersonView.setText(exhibitor.getContactName());
        }

        if(StringUtils.isEmpty(exhibitor.getCompanyAddress())) {
            addressCard.setVisibility(View.GONE);
        } else {
            addressView.setText(exhibitor.getCompanyAddress());
        }

        if(StringUtils.isEmpty(exhibitor.getCompanyEmail())) {
            emailCard.setVisibility(View.GONE);
        } else {
            emailView.setText(exhibitor.getCompanyEmail());
        }

        if(StringUtils.isEmpty(exhibitor.getCompanyPhone())) {
            phoneCard.setVisibility(View.GONE);
        } else {
            phoneView.setText(exhibitor.getCompanyPhone());
        }

        if(StringUtils.isEmpty(exhibitor.getCompanyDescription())) {
            aboutCard.setVisibility(View.GONE);
        } else {
            aboutView.setText(exhibitor.getCompanyDescription());
        }

        if(StringUtils.isEmpty(exhibitor.getCompanyWebsite())) {
            webCard.setVisibility(View.GONE);
        } else {
            webView.setText(exhibitor.getCompanyWebsite());
        }

        // Stall and hall use INVISIBLE rather than GONE, so the header keeps its space when either
        // is missing; each is made visible again when it has a value.
        if (StringUtils.isEmpty(exhibitor.getStall())) {
            stallView.setVisibility(View.INVISIBLE);
        } else {
            stallView.setText(exhibitor.getStall());
            stallView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(exhibitor.getHall())) {
            hallView.setVisibility(View.INVISIBLE);
        } else {
            hallView.setText(exhibitor.getHall());
            hallView.setVisibility(View.VISIBLE);
        }

        // Read once into a local because the same value is both tested and displayed.
        String categoryNames = exhibitor.getCategoryNames();
        if (StringUtils.isEmpty(categoryNames)) {
            categoriesView.setVisibility(View.GONE);
        } else {
            categoriesView.setVisibility(View.VISIBLE);
            categoriesView.setText(categoryNames);
        }



        // The products card follows the gallery item count: zero hides it, while any items show it
        // and build the thumbnail strip.
        if(exhibitor.getCompanyMedia().getGalleryItems().size() == 0) {
            productsCard.setVisibility(View.GONE);
        } else {
            productsCard.setVisibility(View.VISIBLE);
            setupProducts(exhibitor.getCompanyMedia());
        }

        // Brochures follow the same rule, and BrochureAdapter then downloads and opens each
        // document when tapped.
        if (exhibitor.getCompanyDocuments().size() == 0) {
            documentsCard.setVisibility(View.GONE);
        } else {
            documentsCard.setVisibility(View.VISIBLE);
            setupBrochures(exhibitor.getCompanyDocuments());
        }
    }

    @Override
    public void refresh() {
        // The header card styles the title, hall, stall and categories together, and the gradient
        // covers the whole root view.
        palette.applyCardAndTexts(card, Arrays.asList(titleView, hallView, stallView, categoriesView), new ArrayList<TextView>());
        palette.applyGradient(getView());
        palette.applyCardAndTexts(emailCard, Arrays.asList(emailView), new ArrayList<TextView>());
        palette.applyCardAndTexts(phoneCard, Arrays.asList(phoneView), new ArrayList<TextView>());
        palette.applyCardAndTexts(aboutCard, Arrays.asList(aboutLabel, aboutView), new ArrayList<TextView>());
        palette.applyCardAndTexts(webCard, Arrays.asList(webView), new ArrayList<TextView>());
        palette.applyCardAndTexts(addressCard, Arrays.asList(addressView, addressLabel), new ArrayList<TextView>());
        palette.applyCardAndTexts(contactPersonCard, Arrays.asList(contactPersonView), new ArrayList<TextView>());
        palette.applyCardAndTexts(productsCard, Arrays.asList(productsLabel), new ArrayList<TextView>());
        palette.applyCardAndTexts(documentsCard, Arrays.asList(documentsLabel), new ArrayList<TextView>());


        // Each icon is the black drawable tinted into a bitmap in the palette's secondary colour,
        // rebuilt on every refresh.
        contactPersonIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.person_black_filled, palette.secondaryColor()));
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, palette.secondaryColor()));
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.email_black_filled, palette.secondaryColor()));
        webIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.open_web_black_filled, palette.secondaryColor()));

        //separaters
        contactPersonSeparator.setBackgroundColor(palette.textOnCardColor());
        // Every separator takes the text-on-card colour, so it matches the card text.
        addressSeparator.setBackgroundColor(palette.textOnCardColor());
        webSeparator.setBackgroundColor(palette.textOnCardColor());
        phoneSeparator.setBackgroundColor(palette.textOnCardColor());
        aboutSeparator.setBackgroundColor(palette.textOnCardColor());
        emailSeparator.setBackgroundColor(palette.textOnCardColor());
        productsSeparator.setBackgroundColor(palette.textOnCardColor());

        // The small field labels take the secondary colour, the same colour as the icons beside
        // them.
        emailLabel.setTextColor(palette.secondaryColor());
        webLabel.setTextColor(palette.secondaryColor());
        phoneLabel.setTextColor(palette.secondaryColor());
        contactPersonLabel.setTextColor(palette.secondaryColor());
        // Label texts come from StringResolver keys and are set here rather than in setupViews, so
        // every refresh sets them again.
        productsLabel.setText(labels.getString("exhibitor.labels.products"));
        documentsLabel.setText(labels.getString("exhibitor.labels.brochures"));
        aboutLabel.setText(labels.getString("global.labels.about"));
        addressLabel.setText(labels.getString("global.labels.address"));
        emailLabel.setText(labels.getString("global.labels.email"));
        phoneLabel.setText(labels.getString("global.labels.phone"));
        webLabel.setText(labels.getString("global.labels.web"));
        contactPersonLabel.setText(labels.getString("exhibitor.labels.contact_person"));
    }


    private void setupProducts(Gallery2 products) {
        // A horizontal, non-reversed layout makes the products a sideways scrolling strip.
        LinearLayoutManager layoutManager  = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        ProductThumbnailAdapter productAdapter = new ProductThumbnailAdapter(getActivity(), products, level);

        productsList.setLayoutManager(layoutManager);
        // The thumbnail adapter is passed through the base fragment's newAdapter before it is
        // attached.
        productsList.setAdapter(newAdapter(productAdapter));
    }

    private void setupBrochures(DocumentList brochures) {
        LinearLayoutManager layoutManager  = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        // The brochure list uses the same horizontal layout and wrapping, and the adapter gets the
        // inherited level as its settings.
        BrochureAdapter brochureAdapter = new BrochureAdapter(getActivity(), brochures, level);

        documentsList.setLayoutManager(layoutManager);
        documentsList.setAdapter(newAdapter(brochureAdapter));
    }

    @Override
    protected void bindContent() {
        // The views are filled before the progress indicator is hidden.
        populateViews();
        hideProgress();
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.exhibitor;
    }

}
