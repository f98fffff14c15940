/*
 * Shows one user's profile inside a fragment and offers actions on it. The user comes from the
 * JSON string in the "user" argument. bindProfile fills the name, contact cards, about text,
 * badges, sessions and standing, and the cards dial, email, open a chat, request a meeting or
 * assign badges. The StarterFragment hooks split the work: setupViews looks up every view,
 * setupData attaches the click listeners, refresh applies palette colours and localized labels,
 * and bindContent fills the data and hides the progress indicator. While its view exists the
 * fragment listens on EventBus, and a "User" PostEvent for the same id replaces the held user and
 * rebinds it. The badge overlay is mask, badgesView and closeView, which are always shown together
 * and hidden together.
 */
package io.aida.plato.activities.connects;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.event_calendars.CalendarAgendaAdapter;
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity;
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.App;
import io.aida.plato.model.CategoryList2;
import io.aida.plato.model.Group;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.SlotData;
import io.aida.plato.model.Standing;
import io.aida.plato.model.TileList;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.BadgeRepository;
import io.aida.plato.repository2.ConversationManager;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

public class UserProfileFragment extends StarterFragment  {
    private View emailCard;
    private TextView emailText;
    private ImageView emailIcon;
    private View chatCard;
    private TextView chatText;
    private ImageView chatIcon;
    private View sessionsCard;
    private TextView sessionsText;
    private RecyclerView sessionsList;
    private View phoneCard;
    private TextView phoneText;
    private ImageView phoneIcon;
    private View assistantPhoneCard;
    private TextView assistantPhoneText;
    private ImageView assistantPhoneIcon;
    private View upcomingMeetingsCard;
    private TextView upcomingMeetingsText;
    private ImageView upcomingMeetingsIcon;
    private View aboutCard;
    private TextView aboutLabel;
    private TextView aboutText;
    private View badgeCard;
    private TextView badgeText;
    private RecyclerView badgeList;
    /**
     * Rebuilt by every bindProfile run that finds at least one badge, so it always wraps the
     * badges of the user currently held.
     */
    private BadgeThumbnailAdapter badgesAdapter;
    private View requestMeetingCard;
    private TextView requestMeetingText;
    private ImageView requestMeetingIcon;
    private View assignBadgeCard;
    private TextView assignBadgeText;
    private ImageView assignBadgeIcon;
    private ProgressWheel upcomingMeetingProgress;

    private View cardSeparatorMeeting;
    private View cardSeparatorUpcomingMeeting;
    private View cardSeparatorChat;
    private View cardSeparatorEmail;
    private View cardSeparatorPhone;
    private View cardSeparatorAssistantPhone;
    private View cardSeparatorAbout;
    private View cardSeparatorBadge;

    /**
     * Resolves the localized label keys used in refresh and in the badge overlay title; onCreate
     * builds it with level.
     */
    protected StringResolver strings;

    private TextView emailLabel;
    private TextView phoneLabel;
    private TextView assistantPhoneLabel;

    /**
     * Replaced whenever onEvent receives an update for the same id. The click listeners read this
     * field when the click happens, not when they were attached, so they always act on the latest
     * user.
     */
    private User user;
    private TextView profileName;
    private View profileCard;
    private TextView profileStatus;
    private TextView profileDesignation;
    private TextView profileCompany;
    private AvatarView avatarView;
    /**
     * Fetches the badges offered by the assign-badge card; onCreate builds it with level, like
     * strings.
     */
    private BadgeRepository badgeAssigner;
    private AvatarLoader imageLoader;

    private View standingImageCard;
    private RelativeLayout standingContainer;
    private ImageView standingImage;
    private TextView standingTitle;

    /**
     * Shown over the screen only while the assign-badge fetch is running, and hidden again in its
     * callback whatever the result.
     */
    protected View loadingOverlay;
    protected ProgressWheel progressWheel;
    private View loadingContainer;
    private TextView loadingText;

    /**
     * Dims the screen behind the badge overlay; it is switched on and off together with badgesView
     * and closeView.
     */
    private View mask;
    private RelativeLayout badgesView;
    private RecyclerView list;
    private TextView badgesLabel;
    private ImageView closeView;
    private View badgeClickView;
    private View badgesContainer;

    /**
     * Starts as an empty new SlotData and is sent in string form with the upcoming-meetings intent
     * under "slot_requests".
     */
    private SlotData slotRequests = new SlotData();


    /**
     * Builds the user from the JSON string stored under the "user" argument before any view
     * exists, so every later hook can read it. The string resolver and the badge repository are
     * created here with the same level.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        this.user = new User(JsonParser.parse(extras.getString("user")));
        strings = new StringResolver(getActivity(), level);
        this.badgeAssigner = new BadgeRepository(getActivity(), level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here pairs with the unregister in onDestroyView, so events reach this
        // fragment only while the views that bindProfile writes to exist.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers to this method by its onEvent name and its PostEvent parameter. Events of
     * another type are ignored, and so are updates for other users. bindProfile touches views, so
     * with this delivery style the event has to be posted from the main thread.
     */
    public void onEvent(PostEvent postEvent) {
        if (postEvent.type.equals("User")) {
            User tempUser = new User(JsonParser.parse(postEvent.data));
            // The id check keeps an update about some other user from replacing the profile on
            // screen; a matching event swaps in the parsed user wholesale.
            if (user.getId().equals(tempUser.getId())) {
                this.user = tempUser;
                bindProfile();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super tears the view down stops any event from rebinding views that
        // are being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Every lookup goes through getView(), so this must run after the view is inflated from
     * getLayoutId's layout. bindProfile and refresh both need these fields to be set first.
     */
    @Override
    public void setupViews() {
        profileCard = getView().findViewById(R.id.profile_card);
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
        avatarView = (AvatarView) getView().findViewById(R.id.profile_image);

        emailIcon = (ImageView) getView().findViewById(R.id.email_icon);
        chatIcon = (ImageView) getView().findViewById(R.id.chat_icon);
        assignBadgeIcon = (ImageView) getView().findViewById(R.id.assign_badge_icon);
        requestMeetingIcon = (ImageView) getView().findViewById(R.id.request_meeting_icon);

        standingImageCard = getView().findViewById(R.id.standing_image_card);
        standingContainer = (RelativeLayout) getView().findViewById(R.id.standing_container);
        standingImage = (ImageView) getView().findViewById(R.id.standing_image);
        standingTitle = (TextView) getView().findViewById(R.id.standing_title);

        cardSeparatorMeeting = getView().findViewById(R.id.card_separator_meeting);
        cardSeparatorUpcomingMeeting = getView().findViewById(R.id.card_separator_upcoming_meeting);
        cardSeparatorChat = getView().findViewById(R.id.card_separator_chat);
        cardSeparatorEmail = getView().findViewById(R.id.card_separator_email);
        cardSeparatorPhone = getView().findViewById(R.id.card_separator_phone);
        cardSeparatorAssistantPhone = getView().findViewById(R.id.card_separator_assistant_phone);
        cardSeparatorAbout = getView().findViewById(R.id.card_separator_about);
        cardSeparatorBadge = getView().findViewById(R.id.card_separator_badge);

        emailLabel = (TextView) getView().findViewById(R.id.email_label);
        phoneLabel = (TextView) getView().findViewById(R.id.phone_label);
        assistantPhoneLabel = (TextView) getView().findViewById(R.id.assistant_phone_label);

        mask = getView().findViewById(R.id.mask);

        badgesView = (RelativeLayout) getView().findViewById(R.id.badges_view);
        badgesContainer = getView().findViewById(R.id.badges_container);
        list = (RecyclerView) getView().findViewById(R.id.list);
        badgesLabel = (TextView) getView().findViewById(R.id.badges_label);
        closeView = (ImageView) getView().findViewById(R.id.close_view);
        upcomingMeetingProgress = (ProgressWheel) getView().findViewById(R.id.upcoming_meeting_fetching);


        // The badge overlay starts closed; only the badge click view and the assign-badge card
        // open it.
        mask.setVisibility(View.GONE);
        badgesView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);

        loadingOverlay = getView().findViewById(R.id.loading_overlay);
        loadingContainer = getView().findViewById(R.id.loading_container);
        loadingText = (TextView) getView().findViewById(R.id.loading_text);

        // Hidden at start; only the assign-badge flow shows it.
        loadingOverlay.setVisibility(View.GONE);

        progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
    }

    /**
     * Attaches every click handler once. The chat card is either given its handler or hidden for
     * good, depending on the app's chat feature flag at this moment.
     */
    @Override
    public void setupData() {
        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number already entered and leaves placing
                // the call to the person using the device.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getPhone()));
                getActivity().startActivity(intent);
            }
        });
        assistantPhoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getAssistantPhone()));
                getActivity().startActivity(intent);
            }
        });
        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recipient reaches the mail app through EXTRA_EMAIL. The message/rfc822 type
                // limits the chooser to apps that handle email, and the subject and body start
                // empty.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setData(Uri.parse("mailto:" + user.getEmail()));
                email.setType("message/rfc822");
                new IntentBuilder(email)
                        .putStringArray(Intent.EXTRA_EMAIL, new String[]{user.getEmail()})
                        .putString(Intent.EXTRA_SUBJECT, "")
                        .putString(Intent.EXTRA_TEXT, "")
                        .apply();
                getActivity().startActivity(email);
            }
        });

        requestMeetingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built inside the Action, so level and the current user are read
                // only when LoginGuard runs it. The user is passed in its string form under
                // "user", the same key this fragment reads in onCreate.
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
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
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        // Besides the user, this sends the slotRequests field in string form under
                        // "slot_requests".
                        Intent intent = new Intent(getActivity(), MeetingsWithUserModalActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("user", user.toString())
                                .putString("slot_requests",slotRequests.toString())
                                .apply();
                        startActivity(intent);
                    }
                });
            }
        });

        // Checked once, when setupData runs. bindProfile never touches chatCard, so a card hidden
        // here stays hidden through later rebinds.
        if (level.createStore(getActivity()).current().getFeatures().isChatEnabled()) {
            chatCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(getActivity(), ConversationModalActivity.class);
                            // Looks for an existing conversation that has this user as a member.
                            // "conversation_id" is added only when one is found, so for a first
                            // chat the activity gets only "to_user" and "level".
                            Group group = new ConversationManager(getActivity(), level).getConversations().findByMemberId(user.getId());
                            IntentBuilder builder = new IntentBuilder(intent);
                            builder.putParcelable("level", level);
                            if (group != null) {
                                builder.putString("conversation_id", group.getId());
                            }
                            builder
                                    .putString("to_user", user.toString())
                                    .apply();
                            startActivity(intent);
                        }
                    });
                }
            });
        } else {
            chatCard.setVisibility(View.GONE);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no photo URL the click does nothing, because there is no image to open in
                // full.
                if (StringUtils.isNotEmpty(user.getPhotoUrl())) {
                    Intent intent = new Intent(getActivity(), ShowImageModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("url", user.getPhotoUrl())
                            .apply();
                    startActivity(intent);
                }
            }
        });

        // Opens the overlay on the viewed user's own badges, in a three-column grid. It uses the
        // four-argument BadgeAssignAdapter, while the assign flow also passes true and the user. A
        // new layout manager and adapter are built on each click.
        badgeClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mask.setVisibility(View.VISIBLE);
                badgesView.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);
                badgesLabel.setText(strings.getString("user_badges.action"));
                TileList badges = user.getBadges();
                int gridColCount = 3;
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridColCount);
                BadgeAssignAdapter adapter = new BadgeAssignAdapter(getActivity(), badges, level);
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                list.setAdapter(newAdapter(adapter));
            }
        });

        assignBadgeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay blocks input while the fetch runs. It is hidden first thing in the
                // callback, so it never stays up whether the fetch succeeds or fails.
                loadingOverlay.setVisibility(View.VISIBLE);
                badgeAssigner.fetchBadges(new ResultCallback<TileList>() {
                    @Override
                    public void onResult(boolean success, TileList tileList) {
                        loadingOverlay.setVisibility(View.GONE);
                        // On success the same overlay as the badge view opens, but it lists every
                        // badge fetched and the adapter gets true and the user. On failure only a
                        // toast appears and the overlay stays closed.
                        if (success) {
                            mask.setVisibility(View.VISIBLE);
                            badgesView.setVisibility(View.VISIBLE);
                            closeView.setVisibility(View.VISIBLE);
                            badgesLabel.setText(strings.getString("user_badges.action"));
                            int gridColCount = 3;
                            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridColCount);
                            BadgeAssignAdapter adapter = new BadgeAssignAdapter(getActivity(), tileList, level, true, user);
                            list.setLayoutManager(layoutManager);
                            list.setHasFixedSize(true);
                            list.setAdapter(newAdapter(adapter));
                        } else {
                            Toasts.showToast(getActivity(), "Loading badges failed, please try again");
                        }
                    }
                });
            }
        });
        // Closes all three overlay views together, keeping the open and closed states paired.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mask.setVisibility(View.GONE);
                badgesView.setVisibility(View.GONE);
                closeView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Applies the palette to every card, icon and separator and sets the localized labels. It
     * writes to the view fields, so setupViews must have run first. The direct setTextColor calls
     * below come after the applyCardAndTexts calls for the same labels, so their secondary colour
     * overrides whatever the card styling set.
     */
    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applyCardAndTexts(emailCard,
                Arrays.asList(emailText, emailLabel),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(phoneCard,
                Arrays.asList(phoneText, phoneLabel),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(assistantPhoneCard,
                Arrays.asList(assistantPhoneText, assistantPhoneLabel),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(upcomingMeetingsCard,
                Arrays.asList(upcomingMeetingsText),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(assignBadgeCard,
                Arrays.asList(assignBadgeText),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(aboutCard,
                Arrays.asList(aboutLabel, aboutText),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(badgeCard,
                Arrays.asList(badgeText),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(requestMeetingCard,
                Arrays.asList(requestMeetingText),
                new ArrayList<TextView>());
        palette.applyCardAndTexts(chatCard,
                Arrays.asList(chatText),
                new ArrayList<TextView>());
        palette.applyGradientWithTexts(sessionsCard,
                Arrays.asList(sessionsText),
                new ArrayList<TextView>());

        // The profile name is the only text in the second list, while status, designation and
        // company are in the first, so the palette can colour the name apart from the three lines
        // under it.
        palette.applyPrimaryWithTexts(profileCard,
                Arrays.asList(profileStatus, profileDesignation, profileCompany),
                Arrays.asList(profileName));

        upcomingMeetingProgress.setBarColor(palette.secondaryColor());

        // Each icon is a drawable tinted with the palette's secondary colour at refresh time, so a
        // palette change shows after the next refresh.
        assistantPhoneIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, palette.secondaryColor()));
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, palette.secondaryColor()));
        upcomingMeetingsIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.today, palette.secondaryColor()));
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.email_black_filled, palette.secondaryColor()));
        chatIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.chat_black_filled, palette.secondaryColor()));
        requestMeetingIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.agenda_selected, palette.secondaryColor()));
        assignBadgeIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.sponsors_selected, palette.secondaryColor()));

        cardSeparatorMeeting.setBackgroundColor(palette.textOnCardColor());
        cardSeparatorUpcomingMeeting.setBackgroundColor(palette.textOnCardColor());
        cardSeparatorChat.setBackgroundColor(palette.textOnCardColor());
        cardSeparatorPhone.setBackgroundColor(palette.textOnCardColor());
        cardSeparatorAssistantPhone.setBackgroundColor(palette.textOnCardColor());
        cardSeparatorAbout.setBackgroundColor(palette.textOnCardColor());
        cardSeparatorBadge.setBackgroundColor(palette.textOnCardColor());

        cardSeparatorEmail.setBackgroundColor(palette.textOnCardColor());

        ((GradientDrawable) standingImageCard.getBackground()).setColor(palette.fallbackColor1());
        standingImageCard.setAlpha(0.2f);
        standingTitle.setTextColor(palette.fallbackColor1());

        // These colours replace the text colour set on the same labels by applyCardAndTexts above;
        // moving these lines before those calls would lose the secondary colour.
        emailLabel.setTextColor(palette.secondaryColor());
        badgeText.setTextColor(palette.secondaryColor());
        phoneLabel.setTextColor(palette.secondaryColor());
        assistantPhoneLabel.setTextColor(palette.secondaryColor());

        palette.applyPrimaryColor(badgesContainer);
        // badgesLabel is passed both as the card and as its only text, so the label gets card
        // styling on top of the primary-coloured container behind it.
        palette.applyCardAndTexts(badgesLabel,
                Arrays.asList(badgesLabel),
                new ArrayList<TextView>());

        // Tinted with textOnPrimaryColor because the close icon sits on badgesContainer, which
        // applyPrimaryColor just gave the primary colour.
        closeView.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.close_filled, palette.textOnPrimaryColor()));

        palette.applyCardAndTexts(loadingContainer,
                Arrays.asList(loadingText),
                new ArrayList<TextView>());
        progressWheel.setBarColor(palette.textOnCardColor());

        // Labels are set here rather than in bindProfile, so a rebind from onEvent leaves them
        // alone.
        assignBadgeText.setText(strings.getString("profile.labels.assign_badge"));
        sessionsText.setText(strings.getString("profile.labels.sessions"));
        emailLabel.setText(strings.getString("global.labels.email"));
        phoneLabel.setText(strings.getString("global.labels.phone"));
        assistantPhoneLabel.setText(strings.getString("global.labels.assistant_phone"));
        aboutLabel.setText(strings.getString("about.action"));
        chatText.setText(strings.getString("profile.labels.chats"));
        badgeText.setText(strings.getString("user_badges.action"));
        requestMeetingText.setText(strings.getString("profile.labels.request_meeting"));
    }

    /**
     * This is the only place that decides whether the assign-badge card shows, since bindProfile
     * never sets it. LoginGuard runs the first Action or the fallback. In the first, the card
     * shows only when the signed-in user matches at least one of the app's user badge rules
     * against the viewed user; the fallback always hides it.
     */
    @Override
    public void onProgressHidden() {
        // the result is not used
        user.getGroups().isMeetingEnabled();
        LoginGuard.runOrFallback(getActivity(), level, new Action() {
            @Override
            public void execute() {
                User signedInUser = tracker.getCurrentUser();
                App app = level.createStore(getActivity()).current();
                if (signedInUser.matchesAnyRule(user, app.getUserBadgeRules())) {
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
    }

    /**
     * Each optional field is shown and filled when it has a value and set to GONE otherwise. A
     * rebind after an update therefore also hides fields that have become empty. Every view field
     * must be set, so setupViews has to run before the first call.
     */
    private void bindProfile() {
        profileName.setText(this.user.getFullName());
        if (StringUtils.isNotEmpty(this.user.getStatus())) {
            profileStatus.setVisibility(View.VISIBLE);
            profileStatus.setText(this.user.getStatus());
        } else {
            profileStatus.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(this.user.getDesignation())) {
            profileDesignation.setVisibility(View.VISIBLE);
            profileDesignation.setText(this.user.getDesignation());
        } else {
            profileDesignation.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(this.user.getCompany())) {
            profileCompany.setVisibility(View.VISIBLE);
            profileCompany.setText(this.user.getCompany());
        } else {
            profileCompany.setVisibility(View.GONE);
        }
        // Contact cards need two things: the user's groups must allow the field to be seen, and
        // the value must be non-empty. With phone visibility on but an empty phone, the card is
        // still hidden.
        if (user.getGroups().isPhoneVisible() && StringUtils.isNotEmpty(this.user.getPhone())) {
            phoneCard.setVisibility(View.VISIBLE);
            phoneText.setText(this.user.getPhone());
        } else {
            phoneCard.setVisibility(View.GONE);
        }
        if (user.getGroups().isEmailVisible() && StringUtils.isNotEmpty(this.user.getEmail())) {
            emailCard.setVisibility(View.VISIBLE);
            emailText.setText(this.user.getEmail());
        } else {
            emailCard.setVisibility(View.GONE);
        }
        if (user.getGroups().isAssistantPhoneVisible() && StringUtils.isNotEmpty(this.user.getAssistantPhone())) {
            assistantPhoneCard.setVisibility(View.VISIBLE);
            assistantPhoneText.setText(this.user.getAssistantPhone());
        } else {
            assistantPhoneCard.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(this.user.getAbout())) {
            aboutCard.setVisibility(View.VISIBLE);
            aboutText.setText(this.user.getAbout());
        } else {
            aboutCard.setVisibility(View.GONE);
        }
        // Only a non-empty badge list gets the horizontal strip. A new layout manager and adapter
        // replace the old ones on each bind, so an update's badges fully replace the earlier set.
        if (this.user.getBadges().size() != 0) {
            badgeCard.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            badgesAdapter = new BadgeThumbnailAdapter(getActivity(), this.user.getBadges(), level);
            badgeList.setLayoutManager(layoutManager);
            badgeList.setAdapter(newAdapter(badgesAdapter));
        } else {
            badgeCard.setVisibility(View.GONE);
        }
        // A fresh AvatarLoader on each bind loads the photo URL into the avatar view and is also
        // given the first name.
        this.imageLoader = new AvatarLoader();
        this.imageLoader.load(avatarView, this.user.getPhotoUrl(), this.user.getFirstName());

        // Only the request-meeting card follows the meeting flag of the user's groups: it shows
        // when meetings are enabled and is hidden otherwise.
        if (user.getGroups().isMeetingEnabled()) {
            requestMeetingCard.setVisibility(View.VISIBLE);
            upcomingMeetingsCard.setVisibility(View.GONE);
        } else {
            requestMeetingCard.setVisibility(View.GONE);
            upcomingMeetingsCard.setVisibility(View.GONE);
        }

        // Sessions are listed vertically through CalendarAgendaAdapter, called with a null
        // argument, an empty LocationList and an empty CategoryList2. The sticky header decoration
        // takes that same adapter.
        if (!user.getSessions().isEmpty()) {
            sessionsCard.setVisibility(View.VISIBLE);
            CalendarAgendaAdapter adapter = new CalendarAgendaAdapter(getActivity(), user.getSessions(), level, null, new LocationList(), new CategoryList2(), true);
            sessionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            sessionsList.setHasFixedSize(true);
            sessionsList.setAdapter(adapter);
            ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration stickyHeaderDecoration = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter);
            sessionsList.addItemDecoration(stickyHeaderDecoration);
        } else {
            sessionsCard.setVisibility(View.GONE);
        }

        Standing standing = user.getStanding();
        // Standing shows only when the app has the standing feature enabled and the user has a
        // standing; either missing hides the container. Its background must be a GradientDrawable
        // for the cast below, and its fill comes from the colour string that palette.parseColor
        // turns into a colour.
        if (level.createStore(getActivity()).current().getFeatures().isStandingEnabled() && standing != null) {
            standingContainer.setVisibility(View.VISIBLE);
            Picasso.get().load(standing.getImageUrl()).into(standingImage);
            standingTitle.setText(standing.getTitle());
            ((GradientDrawable) standingContainer.getBackground()).setColor(palette.parseColor(standing.getColor()));
        } else {
            standingContainer.setVisibility(View.GONE);
        }

    }

    protected void onPostLayout() {

    }

    /**
     * Binds before calling hideProgress, so the profile is already filled when the progress
     * indicator goes away.
     */
    @Override
    protected void bindContent() {
        bindProfile();
        hideProgress();
    }

    /**
     * The layout inflated for this fragment; every id that setupViews looks up has to exist in it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.user_profile;
    }
}
