/*
 * Shows the signed-in user's profile screen: a header card with name, avatar, badge, standing and
 * points, and below it a list of menu sections with sticky headers. onCreate reads the feature
 * config and a first user snapshot. bindContent and onProgressHidden, and any "Profile" PostEvent,
 * all funnel into loadProfile. loadProfile hands LoginGuard two actions: one fills the header and
 * calls buildMenu, and a fallback calls refreshMenu for a reduced, signed-out menu. Each menu
 * rebuild replaces the RecyclerView adapter and the sticky decoration, removing the previous
 * decoration first.
 */
package io.aida.plato.activities.profile

import agency.tango.android.avatarview.views.AvatarView
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.AppConfig
import io.aida.plato.AppPreferences
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.login.LoginRequestEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.resources.AppIds
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.App
import io.aida.plato.model.ProfileField2
import io.aida.plato.model.User
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import de.greenrobot.event.EventBus

class MyProfileFragment : StarterFragment() {

    /**
     * Built from the feature's config in onCreate. Its show flags are force-unwrapped in setPoints
     * and buildMenu, so a null flag throws there.
     */
    private lateinit var profileSettings: ProfileSettings

    private lateinit var currentApp: App
    private lateinit var imageLoader: AvatarLoader
    /**
     * Set in onCreate and re-read from the tracker each time the signed-in branch of loadProfile
     * runs. buildMenu force-unwraps it, so it must be non-null whenever that branch runs.
     */
    private var currentUser: User? = null
    private var featureId: String? = null
    private lateinit var profileAdapter: ProfileAdapter
    /**
     * Kept so the previous decoration can be removed before a new one is added on the next
     * rebuild. Without that, each rebuild would stack another header decoration on the same list.
     */
    private var stickyHeader: StickyHeaderDecoration? = null

    /**
     * Negative codes written into each menu entry's data_type field. Each value is distinct, so an
     * entry's data_type tells the entries apart; a new entry needs an unused code.
     */
    companion object {

        // data_type values of the profile menu entries
        val ticketsType = -1
        val sessionsType = -2
        val creditsType = -3
        val conversationsType = -4
        val activityLogType = -5
        val pickBadgeType = -6
        val editType = -7
        val languageType = -8
        val termsType = -9
        val privacyType = -10
        val exitContainerType = -11
        val signOutType = -12
    }


    /**
     * Requires arguments holding "feature_id": bundle!! throws if the fragment was created without
     * arguments. The feature found by that id is used without a null check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        imageLoader = AvatarLoader()
        featureId = bundle!!.getString("feature_id")
        currentApp = OrganisationService(activity, level).current()
        val feature = currentApp.getFeatureById(featureId)
        profileSettings = ProfileSettings(feature.getConfig())
        // Only a first snapshot, which may be null when nobody is signed in. loadProfile replaces
        // it with tracker.getCurrentUser() before use.
        currentUser = tracker.currentUser
    }

    /**
     * The standing container and badge image start hidden. loadProfile shows the badge when it has
     * one to show, and shows the standing only when standing is enabled and the user has one.
     */
    override fun setupViews() {
        val hideView = view!!.findViewById<RelativeLayout>(AppIds.ViewIds.standing_container)
        hideView.visibility = View.GONE
        val hideView2 = view!!.findViewById<CircleImageView>(AppIds.ViewIds.badge_image)
        hideView2.visibility = View.GONE
    }

    override fun onContentReady() {

    }

    /**
     * Fills the screen from the cached user first; fresh data is requested later in
     * onProgressHidden.
     */
    override fun bindContent() {
        loadProfile()
        hideProgress()
    }

    /**
     * A tap on the avatar only asks for login when there is no attendee identity at this level.
     * For an identified user the tap does nothing.
     */
    override fun setupData() {
        val profileImage = view!!.findViewById<AvatarView>(AppIds.ViewIds.profile_image)
        profileImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val hasIdentity =  AppPreferences.hasAttendeeIdentity(activity, level)
                if (!hasIdentity) {
                    EventBus.getDefault().post(LoginRequestEvent(level))

                }
            }
        })
    }

    /**
     * Colours the background, the profile card and its texts from the palette.
     */
    override fun refresh() {
        palette.applyGradient(view!!.findViewById<CoordinatorLayout>(AppIds.ViewIds.background))
        val profileCard = view!!.findViewById<LinearLayout>(AppIds.ViewIds.profile_card)
        var textViews = listOf(view!!.findViewById<TextView>(AppIds.ViewIds.profile_points), view!!.findViewById<TextView>(AppIds.ViewIds.profile_points_available))
        palette.applyPrimaryWithTexts(profileCard, textViews, listOf(view!!.findViewById<TextView>(AppIds.ViewIds.profile_name)))
        val standingImageCard = view!!.findViewById<View>(AppIds.ViewIds.standing_image_card)
        // The card's background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        val gradientDrawable = standingImageCard.background as GradientDrawable
        gradientDrawable.setColor(palette.fallbackColor1())

        // Set after colouring, and it fades the whole card view, not only its fill.
        view!!.findViewById<View>(AppIds.ViewIds.standing_image_card).setAlpha(0.2f)

        val standingTitle = view!!.findViewById<TextView>(AppIds.ViewIds.standing_title)
        standingTitle.setTextColor(palette.fallbackColor1())

        view!!.findViewById<View>(AppIds.ViewIds.sep).setBackgroundColor(palette.textOnPrimaryColor())
    }

    /**
     * Asks the tracker for a fresh user. The callback's user argument is not used, because
     * loadProfile reads the user again from the tracker.
     */
    override fun onProgressHidden() {
        tracker.fetchCurrentUser(object : ResultCallback<User>() {
            override fun onResult(success: Boolean, user: User?) {
                // The fetch completes later, so the fragment may be detached by then. Skipping the
                // reload in that case keeps the view!! calls in loadProfile from throwing.
                if (success && isAttached()) {
                    loadProfile()
                }
            }
        })
    }

    /**
     * complete() is called right after the fetch starts, so the refresh indicator stops before the
     * new user data arrives.
     */
    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
        refreshCompleteHandler.complete()
    }


    private fun loadProfile() {

        // The first action fills the header for a signed-in user. The second is the fallback: a
        // login label and the reduced menu from refreshMenu.
        LoginGuard.runOrFallback(activity, level, object: Action {
            override fun execute() {
                currentUser = tracker.getCurrentUser()

                val profileName = view!!.findViewById<TextView>(AppIds.ViewIds.profile_name)
                profileName.setText(currentUser!!.fullName)


                // Uses the selected badge if there is one, otherwise the first earned badge. With
                // no badges, setBadgeImage is not called and the image keeps whatever visibility
                // it had before.
                val currentBadge = currentUser!!.getBadge()
                if (currentBadge != null) {
                    setBadgeImage(currentBadge.imageUrl)
                } else {
                    if (currentUser!!.getBadges().size != 0) {
                        setBadgeImage(currentUser!!.getBadges()[0].imageUrl)
                    }
                }

                setPoints(currentUser!!)
                setStanding(currentUser!!)

                val profileImage = view!!.findViewById<AvatarView>(AppIds.ViewIds.profile_image)
                imageLoader.load(profileImage, currentUser!!.getPhotoUrl(), currentUser!!.getFirstName())
                buildMenu()
            }

            private fun setBadgeImage(url: String) {
                val image = view!!.findViewById<CircleImageView>(AppIds.ViewIds.badge_image)
                image.visibility = View.VISIBLE
                // A blank URL falls back to the bundled sponsors drawable, so a user with a badge
                // always sees an image.
                if (StringUtils.isNotBlank(url)) {
                    Picasso.get().load(url).into(image)
                } else {
                    Picasso.get().load(R.drawable.sponsors).into(image)
                }
            }

            // Shows the standing block only when the app has standing enabled and the user has a
            // standing; otherwise the block is hidden.
            private fun setStanding(user: User) {
                val standing = user.getStanding()
                // The app is read here from the level's store, not from currentApp, so the
                // standing flag reflects the store's current app.
                val app = level.createStore(activity).current()
                if (app.getFeatures().isStandingEnabled() && standing != null) {
                    val standingLayout = view!!.findViewById<RelativeLayout>(AppIds.ViewIds.standing_container)
                    standingLayout.visibility = View.VISIBLE
                    Picasso.get().load(standing.getImageUrl()).into(view!!.findViewById<CircleImageView>(AppIds.ViewIds.standing_image))
                    val standingTitle = view!!.findViewById<TextView>(AppIds.ViewIds.standing_title)
                    standingTitle.setText(standing.getTitle())
                    val standingBackground = view!!.findViewById<RelativeLayout>(AppIds.ViewIds.standing_container).background
                    val gradientDrawable = standingBackground as GradientDrawable
                    // Tints the container with the standing's own colour. The container background
                    // must be a GradientDrawable for this cast to work.
                    gradientDrawable.setColor(palette.parseColor(standing.getColor()))
                } else {
                    val hideStandingLayout = view!!.findViewById<RelativeLayout>(AppIds.ViewIds.standing_container)
                    hideStandingLayout.visibility = View.GONE
                }
            }


            // Points are shown only when standing is enabled and the profile config's show-points
            // flag is true. Otherwise the points lines and the separator are all hidden.
            private fun setPoints(user: User) {
                val app = level.createStore(activity).current()

                if (app!!.getFeatures()!!.isStandingEnabled() && profileSettings.getShowPoints()!!) {
                    // The check compares text, not a number. With redeemedPointsText "0", only the
                    // total line shows, e.g. "120 points". Any other text adds the redeemable line
                    // and the separator.
                    if (user.redeemedPointsText != "0") {
                        val profilePoints = view!!.findViewById<TextView>(AppIds.ViewIds.profile_points)
                        profilePoints.setText(user.getPointsText() + " " + strings.getString("profile.labels.points"))

                        val profilePointsAvailable = view!!.findViewById<TextView>(AppIds.ViewIds.profile_points_available)
                        profilePointsAvailable.visibility = View.VISIBLE
                        profilePointsAvailable.setText(user.availablePointsText + " " + strings.getString("profile.labels.redeemable"))

                        view!!.findViewById<View>(AppIds.ViewIds.sep).visibility = View.VISIBLE
                    } else {
                        val profilePoints = view!!.findViewById<TextView>(AppIds.ViewIds.profile_points)
                        profilePoints.setText(user.pointsText + " " + strings.getString("profile.labels.points"))
                        view!!.findViewById<TextView>(AppIds.ViewIds.profile_points_available).visibility = View.GONE
                        view!!.findViewById<View>(AppIds.ViewIds.sep).visibility = View.GONE
                    }
                } else {
                    view!!.findViewById<TextView>(AppIds.ViewIds.profile_points).visibility = View.GONE
                    view!!.findViewById<TextView>(AppIds.ViewIds.profile_points_available).visibility = View.GONE
                    view!!.findViewById<View>(AppIds.ViewIds.sep).visibility = View.GONE
                }

            }

        }, object : Action {
            // Signed-out path: the name line shows the localized login label instead of a user
            // name.
            override fun execute() {
                refreshMenu()
                val profileName = view!!.findViewById<TextView>(AppIds.ViewIds.profile_name)
                profileName.setText(strings.getString("login.labels.login"))
            }
        })
    }

    private fun buildMenu() {
        // Starts from the app's groups for this user. The code then adds synthetic sections, each
        // a ProfileField2 with kind 1, an empty name, a position and a list of entries keyed by
        // data_type.
        val menu = currentApp.getGroupsForUser(currentUser)

        val userTickets = currentUser!!.getTickets()
        if (userTickets.size > 0) {
            val additionalUserFields = JsonArrayBuilder().add(
                    JsonBuilder().put("name", strings.getString("profile.labels.tickets")).put("data_type", ticketsType).build())
                    .build()

            // Inserted at index 0, ahead of the app's groups, and only when the user holds at
            // least one ticket.
            menu.add(0, ProfileField2(
                    JsonBuilder()
                            .put("kind", 1)
                            .put("name", "")
                            .put("additional_user_fields", additionalUserFields)
                            .put("position", -3).build()
            ))
        }

        // This section exists only if the calendar, activity-log or conversations flag is on. The
        // credits entry inside it cannot create the section alone.
        if (profileSettings.getShowCalendar()!!
                || profileSettings.getShowActivityLog()!!
                || profileSettings.getShowConversations()!!) {
            val additionalUserFields = JsonArrayBuilder()

            if (profileSettings.getShowCalendar()!!) {
                additionalUserFields.add(
                        JsonBuilder().put("name", strings.getString("profile.labels.my_sessions"))
                                .put("data_type", sessionsType)
                                .build()
                )
            }

            val availableAppointmentCredits = currentUser!!.getAppointmentCredits()
            // -1 hides the credits entry; null or any other value keeps it, provided appointments
            // are enabled. For example, 0 credits still shows the entry, while -1 does not.
            if (availableAppointmentCredits == null || availableAppointmentCredits != -1) {
                if (currentApp.getSettings().isAppointmentsEnabled()) {
                    additionalUserFields.add(
                            JsonBuilder().put("name", strings.getString("profile.labels.available_appointment_credits"))
                                    .put("data_type", creditsType)
                                    .build()
                    )
                }
            }

            if (profileSettings.getShowConversations()!!) {
                additionalUserFields.add(
                        JsonBuilder().put("name", strings.getString("profile.labels.conversations"))
                                .put("data_type", conversationsType).build())
            }

            if (profileSettings.getShowActivityLog()!!) {
                additionalUserFields.add(
                        JsonBuilder().put("name", strings.getString("profile.labels.activity_log"))
                                .put("data_type", activityLogType).build())
            }

            // Appended after the app's groups with position -2. The sections that follow all use
            // position -1.
            menu.add(ProfileField2(
                    JsonBuilder()
                            .put("kind", 1)
                            .put("name", "")
                            .put("additional_user_fields", additionalUserFields.build())
                            .put("position", -2).build()
            ))
        }

        // Account section, always added. Edit is always present; pick-badge needs at least one
        // badge, and language needs another language in the app.
        var additionalUserFields = JsonArrayBuilder()

        val userBadges = currentUser!!.getBadges()
        if (userBadges.size > 0) {
            additionalUserFields.add(
                    JsonBuilder().put("name", strings.getString("profile.labels.pick_badge"))
                            .put("data_type", pickBadgeType).build()
            )
        }

        additionalUserFields.add(
                JsonBuilder().put("name", strings.getString("profile.labels.edit"))
                        .put("data_type", editType).build()
        )

        if (currentApp.hasOtherLanguages()) {
            additionalUserFields.add(
                    JsonBuilder().put("name", strings.getString("profile.labels.language"))
                            .put("data_type", languageType).build()
            )
        }

        menu.add(ProfileField2(
                JsonBuilder()
                        .put("kind", 1)
                        .put("name", "")
                        .put("additional_user_fields", additionalUserFields.build())
                        .put("position", -1).build()
        ))

        // Legal section, always added, with terms of service and then privacy policy.
        additionalUserFields = JsonArrayBuilder()

        additionalUserFields.add(
                JsonBuilder().put("name", strings.getString("profile.labels.terms_of_service")).put("data_type", termsType).build()
        )

        additionalUserFields.add(
                JsonBuilder().put("name", strings.getString("profile.labels.privacy_policy")).put("data_type", privacyType).build()
        )

        menu.add(ProfileField2(
                JsonBuilder()
                        .put("kind", 1)
                        .put("name", "")
                        .put("additional_user_fields", additionalUserFields.build())
                        .put("position", -1).build()
        ))

        // Exit-to-container is offered only when this fragment's level differs from the default
        // level. Sign out is always the last entry.
        additionalUserFields = JsonArrayBuilder()

        if (this@MyProfileFragment.level != AppConfig.defaultLevel) {
            additionalUserFields.add(
                    JsonBuilder().put("name", strings.getString("profile.labels.exit_to_container")).put("data_type", exitContainerType).build()
            )
        }
        additionalUserFields.add(
                JsonBuilder().put("name", strings.getString("profile.labels.sign_out")).put("data_type", signOutType).build()
        )

        menu.add(ProfileField2(
                JsonBuilder()
                        .put("kind", 1)
                        .put("name", "")
                        .put("additional_user_fields", additionalUserFields.build())
                        .put("position", -1).build()
        ))

        // Drops the decoration tied to the old adapter before one is built for the new adapter.
        stickyHeader?.let { view!!.findViewById<RecyclerView>(AppIds.ViewIds.list).removeItemDecoration(it) }

        val layoutManager = LinearLayoutManager(activity)
        // Gets the fragment itself, along with the level, palette, strings and user used to render
        // the entries.
        profileAdapter = ProfileAdapter(activity, menu, level, palette, strings, this.currentUser, this)

        // The decoration is built on profileAdapter itself, while the list gets the adapter
        // returned by newAdapter for it.
        stickyHeader = StickyHeaderDecoration(profileAdapter)

        view!!.findViewById<RecyclerView>(AppIds.ViewIds.list)
                .let {
                    it.layoutManager = layoutManager
                    it.adapter = newAdapter(profileAdapter)
                    it.addItemDecoration(stickyHeader!!)
                }

    }

    /**
     * Signed-out menu: the same base groups, but no tickets, sessions, edit, pick-badge or
     * sign-out entries. Its language and exit sections are added even when empty, e.g. at the
     * default level with no other languages.
     */
    fun refreshMenu() {
        // currentUser may be null here, so getGroupsForUser must cope with a missing user.
        var menu = currentApp.getGroupsForUser(this@MyProfileFragment.currentUser)
        var additionalUserFields = JsonArrayBuilder()

        if (currentApp.hasOtherLanguages()) {
            additionalUserFields.add(
                    JsonBuilder().put("name", strings.getString("profile.labels.language"))
                            .put("data_type", languageType)
                            .build()
            )
        }

        menu.add(ProfileField2(
                JsonBuilder()
                        .put("kind", 1)
                        .put("name", "")
                        .put("additional_user_fields", additionalUserFields.build())
                        .put("position", -1).build()
        ))

        additionalUserFields = JsonArrayBuilder()

        additionalUserFields.add(
                JsonBuilder().put("name", strings.getString("profile.labels.terms_of_service"))
                        .put("data_type", termsType)
                        .build()
        )

        additionalUserFields.add(
                JsonBuilder().put("name", strings.getString("profile.labels.privacy_policy"))
                        .put("data_type", privacyType)
                        .build()
        )

        menu.add(ProfileField2(
                JsonBuilder()
                        .put("kind", 1)
                        .put("name", "")
                        .put("additional_user_fields", additionalUserFields.build())
                        .put("position", -1).build()
        ))

        additionalUserFields = JsonArrayBuilder()

        if (level != AppConfig.defaultLevel) {
            additionalUserFields.add(
                    JsonBuilder().put("name", strings.getString("profile.labels.exit_to_container"))
                            .put("data_type", exitContainerType)
                            .build()
            )
        }

        menu.add(ProfileField2(
                JsonBuilder()
                        .put("kind", 1)
                        .put("name", "")
                        .put("additional_user_fields", additionalUserFields.build())
                        .put("position", -1).build()
        ))

        // Same replacement order as in buildMenu: remove the old decoration, build a new adapter,
        // then add a new decoration.
        stickyHeader?.let { view!!.findViewById<RecyclerView>(AppIds.ViewIds.list).removeItemDecoration(it) }

        val layoutManager = LinearLayoutManager(activity)
        profileAdapter = ProfileAdapter(activity, menu, level, palette, strings, currentUser, this)

        stickyHeader = StickyHeaderDecoration(profileAdapter)

        view!!.findViewById<RecyclerView>(AppIds.ViewIds.list)
                .let {
                    it.layoutManager = layoutManager
                    it.adapter = newAdapter(profileAdapter)
                    it.addItemDecoration(stickyHeader!!)
                }
    }

    override fun getLayoutId() = R.layout.my_profile

    /**
     * Registration follows the view's lifetime, matching onDestroyView. So onEvent only runs while
     * view!! has a view to find widgets in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Called by EventBus for each posted PostEvent. Only type "Profile" reloads the profile; every
     * other type is ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == "Profile") {
            loadProfile()
        }
    }
}
