/*
 * Shows one user's profile as a contact and lets the viewer save them with notes, tags and a hot,
 * warm or cold category. onCreate decodes the "contact" JSON argument into an Annotation and takes
 * from it the user, the starting category and the starting tags. setupViews binds every view,
 * setupData wires the click handlers, refresh applies palette colours and labels, and bindContent
 * fills the profile. onProgressHidden sets the badge-card visibility and loads the available tags
 * that the add button needs. saveContact packs the user, notes, tags and category into a new
 * Annotation, hands it to the contacts service and closes the host activity. While the view
 * exists, the fragment listens on EventBus for "User" posts that match this user and redraws the
 * profile from them.
 */
package io.aida.plato.activities.my_contacts;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.connects.ConversationModalActivity;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.event_calendars.CalendarAgendaAdapter;
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity;
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.model.Annotation;
import io.aida.plato.model.App;
import io.aida.plato.model.CategoryList2;
import io.aida.plato.model.ContactList;
import io.aida.plato.model.Group;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.SlotData;
import io.aida.plato.model.User;
import io.aida.plato.org.R;
import io.aida.plato.repository2.BadgeRepository;
import io.aida.plato.repository2.ContactsService;
import io.aida.plato.repository2.ConversationManager;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.TagsRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class AddContactFragment extends StarterFragment {

    /**
     * Parsed once in onCreate from the "contact" argument. populateProfile reads its tags and
     * notes, but edits are kept in the separate user, category and selectedTags fields and never
     * written back here.
     */
    private Annotation contact;
    protected StringResolver strings;
    protected View loadingOverlay;
    protected ProgressWheel progressWheel;
    private View profileCard;
    private View phoneCard;
    private View assistantPhoneCard;
    private View upcomingMeetingsCard;
    private View requestMeetingCard;
    private View chatCard;
    private View sessionsCard;
    private View emailCard;
    private View badgeCard;
    private View assignBadgeCard;
    private View aboutCard;
    private View tagCard;
    private View notesCard;
    private TextView profileName;
    private TextView profileDesignation;
    private TextView profileCompany;
    private TextView profileStatus;
    private TextView emailText;
    private TextView emailLabel;
    private TextView phoneText;
    private TextView phoneLabel;
    private TextView assistantPhoneLabel;
    private TextView assistantPhoneText;
    private TextView upcomingMeetingsText;
    private TextView requestMeetingText;
    private TextView chatText;
    private TextView sessionsText;
    private TextView aboutLabel;
    private TextView aboutText;
    private TextView badgeText;
    private TextView assignBadgeText;
    private ProgressWheel upcomingMeetingProgress;
    private ImageView upcomingMeetingsIcon;
    private ImageView emailIcon;
    private ImageView phoneIcon;
    private ImageView assistantPhoneIcon;
    private ImageView chatIcon;
    private ImageView requestMeetingIcon;
    private ImageView assignBadgeIcon;
    private View badgeClickView;
    private View mask;
    private AvatarView profileImage;
    private View loadingContainer;
    private TextView loadingText;
    private RecyclerView badgeList;
    private RelativeLayout badgesView;
    private View badgesContainer;
    private TextView badgesLabel;
    private RecyclerView list;
    private View meetingSeparator;
    private View upcomingMeetingSeparator;
    private View chatSeparator;
    private View emailSeparator;
    private View phoneSeparator;
    private View assistantPhoneSeparator;
    private View aboutSeparator;
    private View badgeSeparator;
    private View notesSeparator;
    private View tagSeparator;
    private TextView notesLabel;
    private EditText notes;
    private RecyclerView sessionsList;
    /**
     * Starts empty and is sent as the "slot_requests" extra, in toString form, when upcoming
     * meetings are opened; this class assigns it nowhere else.
     */
    private SlotData slotRequests = new SlotData();
    private String featureId;
    private ContactsService contactStore;
    /**
     * The profile being shown. onEvent may replace it, and every click handler reads it at click
     * time, so dial, email, chat and meeting actions always use the latest copy.
     */
    private User user;
    /* Category cards */
    private View hotContainer;
    private TextView hotText;
    private View warmContainer;
    private TextView warmText;
    private View coldContainer;
    private TextView coldText;
    /**
     * 1 = hot, 2 = warm, 3 = cold. It starts from the contact, is overwritten by selectCategory
     * and is written out by saveContact. Any other value leaves all three circles outlined.
     */
    private int category;
    /*Tag View*/
    private FloatingActionButton addButton;
    private View selectTagContainer;
    private View selectTagTitleContainer;
    private TextView selectTagTitle;
    private RecyclerView tagsList;
    private Button saveWithTagsButton;
    /**
     * Every tag the viewer can choose from. onProgressHidden first sets it to the cached copy and
     * then replaces it when loadAll answers; the add button calls isEmpty on it.
     */
    private ContactList tagList;
    /**
     * The tags that saveContact stores. It starts as the contact's tags, and setSelectedTags is
     * the public way to replace it. The picker adapter and the badge list both receive this list.
     */
    private ContactList selectedTags;
    private BadgeRepository meetingHelper;
    private TagsRepository tagLoader;
    /**
     * A new adapter is made each time the tag picker opens, so it is always built from the current
     * tagList and selectedTags.
     */
    private ContactTagAdapter tagAdapter;
    private AvatarLoader avatarLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must contain "feature_id" and "contact", and the contact string must be
        // JSON that JsonParser can parse; without them this line or the next throws.
        Bundle arguments = getArguments();
        featureId = arguments.getString("feature_id");
        contact = new Annotation(JsonParser.parse(arguments.getString("contact")));
        user = contact.getUser();
        category = contact.getCategory();
        selectedTags = contact.getTags();
        // level is inherited and used here, so the base class must have it set by the time
        // onCreate runs. The tags and contacts stores are scoped to both the feature id and level.
        strings = new StringResolver(getActivity(), level);
        meetingHelper = new BadgeRepository(getActivity(), level);
        contactStore = new ContactsService(getActivity(), featureId, level);
        tagLoader = new TagsRepository(getActivity(), featureId, level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This EventBus version delivers posts to public methods named onEvent, so
        // onEvent(PostEvent) below receives them. Registering here and unregistering in
        // onDestroyView limits delivery to the time the views exist, which populateProfile needs.
        EventBus.getDefault().register(this);
    }

    /**
     * Only posts with type "User" are handled. The posted user counts as this profile when its
     * authorization equals the current one; it then replaces the field and the whole profile is
     * redrawn. Posts for other users are ignored.
     */
    public void onEvent(PostEvent event) {
        if (event.type.equals("User")) {
            // This local shadows the field, so the comparison below is between the stored user and
            // the posted one.
            User user = new User(JsonParser.parse(event.data));
            if (this.user.getAuthorization().equals(user.getAuthorization())) {
                this.user = user;
                populateProfile();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears down the view, so no redraw can reach views that
        // are going away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        // Every lookup goes through getView(), so this must run after the layout is inflated. A
        // missing id returns null, and the first use of that field then fails.
        profileCard = getView().findViewById(R.id.profile_card);
        tagCard = getView().findViewById(R.id.tag_card);
        hotContainer = getView().findViewById(R.id.hot_container);
        hotText = (TextView) getView().findViewById(R.id.hot_text);
        warmContainer = getView().findViewById(R.id.warm_container);
        warmText = (TextView) getView().findViewById(R.id.warm_text);
        coldContainer = getView().findViewById(R.id.cold_container);
        coldText = (TextView) getView().findViewById(R.id.cold_text);
        notesCard = getView().findViewById(R.id.notes_card);
        notes = (EditText) getView().findViewById(R.id.notes);
        emailCard = getView().findViewById(R.id.email_card);
        emailText = (TextView) getView().findViewById(R.id.email);
        chatCard = getView().findViewById(R.id.chat_card);
        chatText = (TextView) getView().findViewById(R.id.chat);
        sessionsCard = getView().findViewById(R.id.sessions_card);
        sessionsText = (TextView) getView().findViewById(R.id.sessions);
        sessionsList = (RecyclerView) getView().findViewById(R.id.sessions_list);
        phoneCard = getView().findViewById(R.id.phone_card);
        phoneText = (TextView) getView().findViewById(R.id.phone);
        phoneIcon = (ImageView) getView().findViewById(R.id.phone_icon);
        assistantPhoneCard = getView().findViewById(R.id.assistant_phone_card);
        assistantPhoneText = (TextView) getView().findViewById(R.id.assistant_phone);
        assistantPhoneIcon = (ImageView) getView().findViewById(R.id.assistant_phone_icon);
        upcomingMeetingsCard = getView().findViewById(R.id.upcoming_meetings_card);
        upcomingMeetingsText = (TextView) getView().findViewById(R.id.upcoming_meetings);
        upcomingMeetingsIcon = (ImageView) getView().findViewById(R.id.upcoming_meetings_icon);
        requestMeetingCard = getView().findViewById(R.id.request_meeting_card);
        requestMeetingText = (TextView) getView().findViewById(R.id.request_meeting);
        assignBadgeCard = getView().findViewById(R.id.assign_badge_card);
        assignBadgeText = (TextView) getView().findViewById(R.id.assign_badge);
        aboutCard = getView().findViewById(R.id.about_card);
        aboutLabel = (TextView) getView().findViewById(R.id.about_label);
        aboutText = (TextView) getView().findViewById(R.id.about);
        badgeCard = getView().findViewById(R.id.badge_card);
        badgeText = (TextView) getView().findViewById(R.id.badge);
        badgeList = (RecyclerView) getView().findViewById(R.id.badge_list);
        badgeClickView = getView().findViewById(R.id.badge_click_view);
        profileName = (TextView) getView().findViewById(R.id.profile_name);
        profileStatus = (TextView) getView().findViewById(R.id.profile_status);
        profileDesignation = (TextView) getView().findViewById(R.id.profile_designation);
        profileCompany = (TextView) getView().findViewById(R.id.profile_company);
        profileImage = (AvatarView) getView().findViewById(R.id.profile_image);
        emailIcon = (ImageView) getView().findViewById(R.id.email_icon);
        chatIcon = (ImageView) getView().findViewById(R.id.chat_icon);
        assignBadgeIcon = (ImageView) getView().findViewById(R.id.assign_badge_icon);
        requestMeetingIcon = (ImageView) getView().findViewById(R.id.request_meeting_icon);
        addButton = (FloatingActionButton) getView().findViewById(R.id.add_btn);
        selectTagContainer = getView().findViewById(R.id.select_tag_container);
        selectTagTitleContainer = getView().findViewById(R.id.select_tag_title_container);
        selectTagTitle = (TextView) getView().findViewById(R.id.select_tag_title);
        tagsList = (RecyclerView) getView().findViewById(R.id.tags_list);
        saveWithTagsButton = (Button) getView().findViewById(R.id.save_with_tags);
        meetingSeparator = getView().findViewById(R.id.card_separator_meeting);
        upcomingMeetingSeparator = getView().findViewById(R.id.card_separator_upcoming_meeting);
        chatSeparator = getView().findViewById(R.id.card_separator_chat);
        emailSeparator = getView().findViewById(R.id.card_separator_email);
        phoneSeparator = getView().findViewById(R.id.card_separator_phone);
        assistantPhoneSeparator = getView().findViewById(R.id.card_separator_assistant_phone);
        aboutSeparator = getView().findViewById(R.id.card_separator_about);
        badgeSeparator = getView().findViewById(R.id.card_separator_badge);
        notesSeparator = getView().findViewById(R.id.card_separator_notes);
        tagSeparator = getView().findViewById(R.id.card_separator_tag);
        emailLabel = (TextView) getView().findViewById(R.id.email_label);
        notesLabel = (TextView) getView().findViewById(R.id.notes_label);
        phoneLabel = (TextView) getView().findViewById(R.id.phone_label);
        assistantPhoneLabel = (TextView) getView().findViewById(R.id.assistant_phone_label);
        mask = getView().findViewById(R.id.mask);
        badgesView = (RelativeLayout) getView().findViewById(R.id.badges_view);
        badgesContainer = getView().findViewById(R.id.badges_container);
        list = (RecyclerView) getView().findViewById(R.id.list);
        badgesLabel = (TextView) getView().findViewById(R.id.badges_label);
        upcomingMeetingProgress = (ProgressWheel) getView().findViewById(R.id.upcoming_meeting_fetching);
        // The dimming mask starts hidden and is shown only while the tag picker is open. The
        // loading overlay likewise starts hidden.
        mask.setVisibility(View.GONE);
        loadingOverlay = getView().findViewById(R.id.loading_overlay);
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingText = (TextView) getView().findViewById(R.id.loading_text);
        loadingOverlay.setVisibility(View.GONE);
        progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
    }

    @Override
    public void setupData() {
        // Saves at once when the contacts service already has an entry for this user id, or when
        // there are no tags to pick; otherwise each tap toggles the tag picker. Example: for a new
        // contact with five available tags, the first tap opens the picker, a second tap closes
        // it, and saving then goes through saveWithTagsButton.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Annotation annotation = (Annotation) contactStore.getItem(user.getId());
                // tagList is assigned only in onProgressHidden, so that step must have run before
                // this check.
                if (annotation != null || tagList.isEmpty()) {
                    saveContact();
                } else {
                    if (selectTagContainer.getVisibility() == View.VISIBLE) {
                        selectTagContainer.setVisibility(View.GONE);
                        mask.setVisibility(View.GONE);
                    } else {
                        mask.setVisibility(View.VISIBLE);
                        selectTagContainer.setVisibility(View.VISIBLE);
                        RecyclerView.LayoutManager grid = new GridLayoutManager(getActivity(), 3);
                        // The last argument is false here and true in populateProfile's read-only
                        // badge list. Both lists are handed the same selectedTags instance.
                        tagAdapter = new ContactTagAdapter(getActivity(), tagList, selectedTags, level, AddContactFragment.this, false);
                        tagsList.setLayoutManager(grid);
                        tagsList.setAdapter(newAdapter(tagAdapter));
                    }
                }
            }

        });
        // Saves whatever selectedTags holds at the time of the tap.
        saveWithTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContact();
            }
        });
        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The assistant-phone card below does the same with the other number.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getPhone()));
                getActivity().startActivity(intent);
            }
        });
        assistantPhoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getAssistantPhone()));
                getActivity().startActivity(intent);
            }
        });
        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient also goes in EXTRA_EMAIL as a one-element array, and the subject
                // and body are set to empty strings. The message/rfc822 type limits the chooser to
                // apps that accept email.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:" + user.getEmail()));
                emailIntent.setType("message/rfc822");
                new IntentBuilder(emailIntent)
                        .putStringArray(Intent.EXTRA_EMAIL, new String[]{user.getEmail()})
                        .putString(Intent.EXTRA_SUBJECT, "")
                        .putString(Intent.EXTRA_TEXT, "")
                        .apply();
                getActivity().startActivity(emailIntent);
            }
        });
        requestMeetingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built inside the Action, so it is created only when LoginGuard
                // runs that Action, and it reads user and level at that moment.
                LoginGuard.runOrPromptLogin(getActivity(),
                        level, new Action() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent(getActivity(), SelectSlotModalActivity.class);
                                new IntentBuilder(intent)
                                        .putParcelable("level", level)
                                        .putString("user", user.toString())
                                        .apply();
                                startActivity(intent);
                            }
                        });
            }
        });
        upcomingMeetingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginGuard.runOrPromptLogin(getActivity(),
                        level, new Action() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent(getActivity(), MeetingsWithUserModalActivity.class);
                                new IntentBuilder(intent)
                                        .putParcelable("level", level)
                                        .putString("user", user.toString())
                                        .putString("slot_requests", slotRequests.toString())
                                        .apply();
                                startActivity(intent);
                            }
                        });
            }
        });
        // Whether chat is enabled is read once, while handlers are wired. When it is disabled the
        // card is hidden and gets no click handler.
        App app = level.createStore(getActivity()).current();
        if (app.getFeatures().isChatEnabled()) {
            chatCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginGuard.runOrPromptLogin(getActivity(),
                            level, new Action() {
                                @Override
                                public void execute() {
                                    Intent intent = new Intent(getActivity(), ConversationModalActivity.class);
                                    // Looks for an existing conversation that includes this user.
                                    // If one is found, its id is passed so that conversation
                                    // opens; otherwise only "to_user" is sent.
                                    Group conversation = new ConversationManager(getActivity(), level).getConversations().findByMemberId(user.getId());
                                    IntentBuilder builder = new IntentBuilder(intent);
                                    builder.putParcelable("level", level);
                                    if (conversation != null) {
                                        builder.putString("conversation_id", conversation.getId());
                                    }
                                    builder.putString("to_user", user.toString())
                                            .apply();
                                    startActivity(intent);
                                }
                            });
                }
            });
        } else {
            chatCard.setVisibility(View.GONE);
        }
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the full image only when a photo URL is set; with no
                // photo, the tap does nothing.
                if (StringUtils.isNotEmpty(user.getPhotoUrl())) {
                    Intent intent = new Intent(getActivity(), ShowImageModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("url", user.getPhotoUrl()).apply();
                    startActivity(intent);
                }
            }
        });
        // Each circle passes its fixed code to selectCategory: hot 1, warm 2, cold 3.
        hotContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(1);
            }
        });
        warmContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(2);
            }
        });
        coldContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(3);
            }
        });
    }

    /**
     * Rebuilds the contact from the fragment's current state: the user (re-parsed from its JSON
     * text), the notes box text, the selected tags as a JSON array and the category. The same call
     * is used for new and existing contacts.
     */
    private void saveContact() {
        JSONObject object = new JsonBuilder()
                .put("user", JsonParser.parse(user.toString()))
                .put("notes",notes.getText().toString())
                .put("tags", JsonParser.parseArray(selectedTags.toString()))
                .put("category",category).build();
        contactStore.saveAndSync(new Annotation(object));
        // The success toast and finish() run right after saveAndSync returns, without waiting on
        // any result, so the screen closes even while syncing is still underway.
        Toasts.showAltToast(getActivity(), strings.getString("my_contact.message.add_success"));
        getActivity().finish();
    }

    // 1 = hot, 2 = warm, 3 = cold
    private void selectCategory(int value) {
        resetCategoryStyles();
        if (value == 1) {
            category = 1;
            int color = palette.parseColor("#e74c3c");
            // The cast works because resetCategoryStyles has just installed a GradientDrawable as
            // this background; that is why the reset must come first.
            GradientDrawable shape = (GradientDrawable) hotContainer.getBackground();
            shape.setColor(color);
            hotText.setTextColor(palette.getBackgroundColor());
        }
        if (value == 2) {
            category = 2;
            int color = palette.parseColor("#f1c40f");
            GradientDrawable shape = (GradientDrawable) warmContainer.getBackground();
            shape.setColor(color);
            warmText.setTextColor(palette.getBackgroundColor());
        }
        if (value == 3) {
            category = 3;
            int color = palette.parseColor("#2980b9");
            GradientDrawable shape = (GradientDrawable) coldContainer.getBackground();
            shape.setColor(color);
            coldText.setTextColor(palette.getBackgroundColor());
        }
    }

    @Override
    public void refresh() {
        // Applies the theme to the whole view, then to each card with its text views in the first
        // list and its second group of texts in the second list.
        palette.applyGradient(getView());
        palette.applyCardAndTexts(selectTagContainer,
                new ArrayList(),
                new ArrayList());
        palette.applyCardAndTexts(selectTagTitleContainer,
                Arrays.asList(selectTagTitle),
                new ArrayList());
        palette.applySecondaryButtons(Arrays.asList(saveWithTagsButton));
        palette.applyCardAndTexts(notesCard, Arrays.asList(notesLabel), new ArrayList());
        palette.applyCardAndTexts(tagCard, new ArrayList(), Arrays.asList(hotText, warmText, coldText));
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(notes));
        palette.applyCardAndTexts(emailCard, Arrays.asList(emailText, emailLabel), new ArrayList());
        palette.applyCardAndTexts(phoneCard, Arrays.asList(phoneText, phoneLabel), new ArrayList());
        palette.applyCardAndTexts(assistantPhoneCard, Arrays.asList(assistantPhoneText, assistantPhoneLabel), new ArrayList());
        palette.applyCardAndTexts(upcomingMeetingsCard, Arrays.asList(upcomingMeetingsText), new ArrayList());
        palette.applyCardAndTexts(assignBadgeCard, Arrays.asList(assignBadgeText), new ArrayList());
        palette.applyCardAndTexts(aboutCard, Arrays.asList(aboutLabel, aboutText), new ArrayList());
        palette.applyCardAndTexts(badgeCard, Arrays.asList(badgeText), new ArrayList());
        palette.applyCardAndTexts(requestMeetingCard, Arrays.asList(requestMeetingText), new ArrayList());
        palette.applyCardAndTexts(chatCard, Arrays.asList(chatText), new ArrayList());
        palette.applyCardAndTexts(sessionsCard, Arrays.asList(sessionsText), new ArrayList());
        palette.applyCardAndTexts(profileCard, Arrays.asList(profileStatus, profileName, profileDesignation, profileCompany), new ArrayList());
        upcomingMeetingProgress.setBarColor(palette.secondaryColor());
        assistantPhoneIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, palette.secondaryColor()));
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, palette.secondaryColor()));
        upcomingMeetingsIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.today, palette.secondaryColor()));
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.email_black_filled, palette.secondaryColor()));
        chatIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.chat_black_filled, palette.secondaryColor()));
        requestMeetingIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.agenda_selected, palette.secondaryColor()));
        assignBadgeIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.sponsors_selected, palette.secondaryColor()));
        meetingSeparator.setBackgroundColor(palette.getSeparatorColor());
        upcomingMeetingSeparator.setBackgroundColor(palette.getSeparatorColor());
        chatSeparator.setBackgroundColor(palette.getSeparatorColor());
        phoneSeparator.setBackgroundColor(palette.getSeparatorColor());
        assistantPhoneSeparator.setBackgroundColor(palette.getSeparatorColor());
        aboutSeparator.setBackgroundColor(palette.getSeparatorColor());
        badgeSeparator.setBackgroundColor(palette.getSeparatorColor());
        emailSeparator.setBackgroundColor(palette.getSeparatorColor());
        notesSeparator.setBackgroundColor(palette.getSeparatorColor());
        emailLabel.setTextColor(palette.secondaryColor());
        badgeText.setTextColor(palette.secondaryColor());
        phoneLabel.setTextColor(palette.secondaryColor());
        notesLabel.setTextColor(palette.secondaryColor());
        assistantPhoneLabel.setTextColor(palette.secondaryColor());
        palette.applyCardAndTexts(loadingContainer, Arrays.asList(loadingText), new ArrayList());
        progressWheel.setBarColor(palette.getSeparatorColor());
        addButton.setColorNormal(palette.secondaryColor());
        addButton.setColorPressed(palette.secondaryColor());
        addButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(),
                ImageUtils.tintedBitmap(getActivity(), R.drawable.modal_ok, palette.textOnCardColor())));
        // Redraws the category circles after the palette is applied, because their fill and text
        // colours come from the palette background colour.
        selectCategory(category);
        assignBadgeText.setText(strings.getString("profile.labels.assign_badge"));
        sessionsText.setText(strings.getString("profile.labels.sessions"));
        emailLabel.setText(strings.getString("global.labels.email"));
        phoneLabel.setText(strings.getString("global.labels.phone"));
        assistantPhoneLabel.setText(strings.getString("global.labels.assistant_phone"));
        aboutLabel.setText(strings.getString("about.action"));
        chatText.setText(strings.getString("profile.labels.chats"));
        badgeText.setText(strings.getString("user_badges.action"));
        requestMeetingText.setText(strings.getString("profile.labels.request_meeting"));
        /*Text*/
        notesLabel.setText("Notes");
        notes.setHint("Type your notes here");
        hotText.setText("HOT");
        warmText.setText("WARM");
        coldText.setText("COLD");
        saveWithTagsButton.setText("Save");
        selectTagTitle.setText("SelectTags");

    }

    /**
     * Each circle gets a new oval drawable filled with the background colour and a 2 dp stroke in
     * its own colour, with its text in the same colour. Because the drawables are new, the
     * setColor in selectCategory changes only that view's background.
     */
    private void resetCategoryStyles() {
        /* Set Hot Style */
        int color1 = palette.parseColor("#e74c3c");
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(palette.getBackgroundColor());
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(ImageUtils.dpToPx(getActivity(), 2), color1);
        hotContainer.setBackground(shape);
        hotText.setTextColor(color1);

        /* Set WARM Style */
        int color2 = palette.parseColor("#f1c40f");
        GradientDrawable shape2 = new GradientDrawable();
        shape2.setColor(palette.getBackgroundColor());
        shape2.setShape(GradientDrawable.OVAL);
        shape2.setStroke(ImageUtils.dpToPx(getActivity(), 2), color2);
        warmContainer.setBackground(shape2);
        warmText.setTextColor(color2);

        /* Set Cold Style */
        int color3 = palette.parseColor("#2980b9");
        GradientDrawable shape3 = new GradientDrawable();
        shape3.setColor(palette.getBackgroundColor());
        shape3.setShape(GradientDrawable.OVAL);
        shape3.setStroke(ImageUtils.dpToPx(getActivity(), 2), color3);
        coldContainer.setBackground(shape3);
        coldText.setTextColor(color3);
    }

    @Override
    public void onProgressHidden() {
        // For a logged-in viewer, the assign-badge card is shown only when the current user
        // matches one of the app's user badge rules for this profile. In every other case it is
        // hidden.
        LoginGuard.runOrFallback(getActivity(), level, new Action() {
            @Override
            public void execute() {
                if (tracker.getCurrentUser().matchesAnyRule(user, level.createStore(getActivity()).current().getUserBadgeRules())) {
                    assignBadgeCard.setVisibility(View.VISIBLE);
                } else {
                    assignBadgeCard.setVisibility(View.GONE);
                }
            }
        }, new Action() {
            @Override
            public void execute() {
                assignBadgeCard.setVisibility(View.GONE);
            }
        });
        // The cached tags are assigned first so the add button can run its isEmpty check right
        // away. loadAll then replaces them when its callback arrives, and the callback assigns
        // value without checking result.
        tagList = tagLoader.getCached();
        tagLoader.loadAll(new ResultCallback<ContactList>() {
            @Override
            public void onResult(boolean result, ContactList value) {
                tagList = value;
            }
        });
    }

    /**
     * Each optional field is shown only when its text is non-empty. Phone, email and assistant
     * phone also need the user's group flag that allows them to be shown. Because onEvent calls
     * this method again, every branch sets visibility explicitly, both to show and to hide.
     */
    private void populateProfile() {
        profileName.setText(user.getFullName());
        if (StringUtils.isNotEmpty(user.getStatus())) {
            profileStatus.setVisibility(View.VISIBLE);
            profileStatus.setText(user.getStatus());
        } else {
            profileStatus.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(user.getDesignation())) {
            profileDesignation.setVisibility(View.VISIBLE);
            profileDesignation.setText(user.getDesignation());
        } else {
            profileDesignation.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(user.getCompany())) {
            profileCompany.setVisibility(View.VISIBLE);
            profileCompany.setText(user.getCompany());
        } else {
            profileCompany.setVisibility(View.GONE);
        }
        if (user.getGroups().isPhoneVisible() && StringUtils.isNotEmpty(user.getPhone())) {
            phoneCard.setVisibility(View.VISIBLE);
            phoneText.setText(user.getPhone());
        } else {
            phoneCard.setVisibility(View.GONE);
        }
        if (user.getGroups().isEmailVisible() && StringUtils.isNotEmpty(user.getEmail())) {
            emailCard.setVisibility(View.VISIBLE);
            emailText.setText(user.getEmail());
        } else {
            emailCard.setVisibility(View.GONE);
        }
        if (user.getGroups().isAssistantPhoneVisible() && StringUtils.isNotEmpty(user.getAssistantPhone())) {
            assistantPhoneCard.setVisibility(View.VISIBLE);
            assistantPhoneText.setText(user.getAssistantPhone());
        } else {
            assistantPhoneCard.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(user.getAbout())) {
            aboutCard.setVisibility(View.VISIBLE);
            aboutText.setText(user.getAbout());
        } else {
            aboutCard.setVisibility(View.GONE);
        }
        // Whether the badge card appears depends on the contact's original tags, but the list
        // shows selectedTags in read-only mode on one horizontal row.
        if (contact.getTags().size() != 0) {
            badgeCard.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager horizontal = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            ContactTagAdapter newTagAdapter = new ContactTagAdapter(getActivity(), selectedTags, selectedTags, level, AddContactFragment.this, true);
            badgeList.setLayoutManager(horizontal);
            badgeList.setAdapter(newAdapter(newTagAdapter));
        } else {
            badgeCard.setVisibility(View.GONE);
        }
        // A new loader is made on each call and given the photo URL and the first name for the
        // avatar.
        avatarLoader = new AvatarLoader();
        avatarLoader.load(profileImage, user.getPhotoUrl(), user.getFirstName());
        // When meetings are enabled only the request card is shown; the upcoming-meetings card is
        // hidden in both branches.
        if (user.getGroups().isMeetingEnabled()) {
            requestMeetingCard.setVisibility(View.VISIBLE);
            upcomingMeetingsCard.setVisibility(View.GONE);
        } else {
            requestMeetingCard.setVisibility(View.GONE);
            upcomingMeetingsCard.setVisibility(View.GONE);
        }
        if (!user.getSessions().isEmpty()) {
            sessionsCard.setVisibility(View.VISIBLE);
            // Lists the user's sessions with empty location and category lists. The
            // StickyHeaderDecoration takes its headers from this same adapter.
            CalendarAgendaAdapter adapter = new CalendarAgendaAdapter(getActivity(),
                    user.getSessions(),
                    level, null, new LocationList(), new CategoryList2(),
                    true);
            RecyclerView.LayoutManager linearLayout = new LinearLayoutManager(getActivity());
            sessionsList.setLayoutManager(linearLayout);
            sessionsList.setHasFixedSize(true);
            sessionsList.setAdapter(adapter);
            StickyHeaderDecoration headerItemDecoration = new StickyHeaderDecoration(adapter);
            sessionsList.addItemDecoration(headerItemDecoration);
        } else {
            sessionsCard.setVisibility(View.GONE);
        }
        // Notes are reset from the stored contact each time this runs, so a redraw triggered by
        // onEvent replaces text typed into the box. The category is then redrawn from the current
        // field.
        notes.setText(contact.getNotes());
        selectCategory(category);
    }

    @Override
    protected void logView() {

    }

    @Override
    protected void bindContent() {
        populateProfile();
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_contact;
    }

    /**
     * Replaces the list that saveContact stores. It does not redraw the badge list or the open
     * picker.
     */
    public void setSelectedTags(ContactList selectTags) {
        this.selectedTags = selectTags;
    }

}
