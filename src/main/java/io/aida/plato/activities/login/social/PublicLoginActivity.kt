/*
 * Shows a login screen offering Facebook, Twitter and Google sign-in, plus skip, sign-up and
 * e-mail login buttons, and turns a social login into an account on the app's server. setupViews
 * sets the layout, registers the platforms enabled in themeConfig with RxSocialLogin and
 * subscribes to its login results. setupData wires the button clicks that start a login or open
 * other screens, and refresh applies fonts, palette colours and label strings. A platform button
 * click shows the overlay and calls RxSocialLogin.login; the platform's answer comes back through
 * onActivityResult, and the result callback passes ids and tokens to UserApiClient.createUser.
 * Every failure path hides the overlay and shows the login_failed toast, while success leaves the
 * overlay up and calls openSplash.
 */
package io.aida.plato.activities.login.social

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.github.windsekirun.rxsociallogin.initSocialLogin
import com.github.windsekirun.rxsociallogin.RxSocialLogin
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType.FACEBOOK
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType.GOOGLE
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType.TWITTER
import com.shaishavgandhi.loginbuttons.FacebookButton
import com.shaishavgandhi.loginbuttons.GoogleButton
import com.shaishavgandhi.loginbuttons.TwitterButton

import io.aida.plato.AppConfig
import io.aida.plato.activities.login.BaseLoginActivity
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity
import io.aida.plato.app.R
import io.aida.plato.model.User
import io.aida.plato.repository2.IndexedResultCallback
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.resources.AppIds.ViewIds
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts

import java.util.Arrays

class PublicLoginActivity : BaseLoginActivity() {

    private lateinit var callbackManager: CallbackManager
    /**
     * Built in onCreate with this activity and the inherited level; the result callback uses it to
     * create the account, so onCreate must have run before any login result arrives.
     */
    private lateinit var userService: UserApiClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbackManager = CallbackManager.Factory.create()
        userService = UserApiClient(this, level)
    }


    /**
     * setupData and refresh find their views in the layout set here, so they rely on it having
     * been applied first.
     */
    override fun setupViews() {
        setContentView(R.layout.public_login)

        var app = application
        // Each platform is registered only when its themeConfig setting is enabled, and only then
        // is its button made visible; nothing here hides a disabled platform's button, so it keeps
        // whatever visibility it already had.
        app.initSocialLogin {
            if (themeConfig.settings.facebook.isEnabled) {
                // The Facebook SDK gets the configured app id and is initialized with this
                // activity before the same id is handed to RxSocialLogin's facebook setup.
                FacebookSdk.setApplicationId(themeConfig.settings.facebook.appId)
                FacebookSdk.sdkInitialize(this@PublicLoginActivity)
                facebook(themeConfig.settings.facebook.appId) {
                    setRequireFriends(true)
                    setBehaviorOnCancel(true)
                    // Facebook does not require an e-mail here, so result.email may be empty for a
                    // Facebook login and is passed to createUser as it is.
                    setRequireEmail(false)
                    setImageEnum(com.github.windsekirun.rxsociallogin.facebook.FacebookImageEnum.Normal)
                }
                val facebookButton = findViewById<FacebookButton>(ViewIds.fb_login)
                facebookButton.visibility = View.VISIBLE
            }

            if (themeConfig.settings.twitter.isEnabled) {
                // Twitter takes the configured key and secret with no e-mail option, so the result
                // callback checks the e-mail itself.
                twitter(themeConfig.settings.twitter.key, themeConfig.settings.twitter.secret)
                val twitterButton = findViewById<TwitterButton>(ViewIds.twitter_login)
                twitterButton.visibility = View.VISIBLE
            }


            if (themeConfig.settings.google.isEnabled) {
                google(themeConfig.settings.google.clientId) {
                    // Google is the only platform here set to require an e-mail.
                    setRequireEmail(true)
                }
                val googleButton = findViewById<GoogleButton>(ViewIds.google_login)
                googleButton.visibility = View.VISIBLE
            }
        }


        // initialize binds RxSocialLogin to this activity before result subscribes the one
        // callback that handles every platform's login outcome.
        RxSocialLogin.initialize(this)
        RxSocialLogin.result( { result ->
            if (result.result) {
                // Only the variables of the platform that answered get values; the rest stay null
                // when passed to createUser. For a Google result, gId and gToken take result.id
                // and result.accessToken, code takes result.profilePicture, and fbUid,
                // fbAccessToken, twId and twToken are all null.
                var fbUid: String? = null;
                var fbAccessToken: String? = null;
                var code: String? = null;
                if (result.platform == FACEBOOK) {
                    fbUid = result.id
                    fbAccessToken = result.accessToken
                    code = result.profilePicture
                }
                var twId: String? = null;
                var twToken: String? = null;
                if (result.platform == TWITTER) {
                    twId = result.id
                    twToken = result.accessToken
                    code = result.profilePicture
                    var twEmail = result.email
                    // a Twitter login without an e-mail is not used
                    if (StringUtils.isEmpty(twEmail)) {
                        // The overlay is hidden and the Twitter session logged out, then
                        // return@result leaves the callback before any account request is sent.
                        findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                        RxSocialLogin.logout(TWITTER)
                        Toasts.showToast(this@PublicLoginActivity, strings.getString("login.message.login_failed"))
                        return@result
                    }
                }


                var gId: String? = null;
                var gToken: String? = null;
                if (result.platform == GOOGLE) {
                    gId = result.id
                    gToken = result.accessToken
                    code = result.profilePicture
                }

                // The overlay stays visible while the server request runs; only the failure branch
                // below hides it.
                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                overlay.visibility = View.VISIBLE
                // Arguments go by position: name, an empty string, e-mail, gender, then the
                // Facebook, Twitter and Google id and token pairs and code; the empty second
                // argument is the same for every social login.
                userService.createUser(
                    result.name,
                    "",
                    result.email,
                    result.gender,
                    fbUid,
                    fbAccessToken,
                    twId,
                    twToken,
                    gId,
                    gToken,
                    code,
                    object : IndexedResultCallback<User>() {
                        // index is not read; success alone picks the branch. On failure the
                        // platform in result is logged out, the overlay hidden and the same toast
                        // shown as for a rejected login.
                        override fun onResult(success: Boolean, index: Int, user: User?) {
                            if (success) {
                                openSplash()
                            } else {
                                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                                overlay.visibility = View.GONE
                                RxSocialLogin.logout(result.platform)
                                Toasts.showToast(this@PublicLoginActivity, strings.getString("login.message.login_failed"))
                            }
                        }
                    })
            } else {
            findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
            Toasts.showToast(this@PublicLoginActivity, strings.getString("login.message.login_failed"))
        }
        }, this)

        // Skip is shown only when loginConfig allows it, though its click handler in setupData is
        // attached either way.
        val skipButton = findViewById<Button>(ViewIds.skip_login)
        skipButton.visibility = if(themeConfig.loginConfig.isSkipEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The Facebook disclaimer follows its own setting, independent of whether Facebook login
        // is enabled.
        val facebookDisclaimer = findViewById<TextView>(ViewIds.fb_disclaimer)
        facebookDisclaimer.visibility = if(themeConfig.settings.isFacebookDisclaimerEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Handlers are attached to all three platform buttons, including any platform that setupViews
     * did not register.
     */
    override fun setupData() {
        val facebookButton = findViewById<FacebookButton>(ViewIds.fb_login)
        // The overlay is shown before RxSocialLogin.login so it covers the screen while the
        // platform flow runs; if login throws at once, the exception goes to Crashlytics and the
        // overlay is hidden again. The Twitter and Google handlers below follow the same pattern.
        facebookButton.setOnClickListener(View.OnClickListener {
            try {
                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                overlay.visibility = View.VISIBLE
                RxSocialLogin.login(FACEBOOK)
            } catch (exception: Exception) {
                Crashlytics.logException(exception)
                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                overlay.visibility = View.GONE
                Toasts.showToast(this@PublicLoginActivity, strings.getString("login.message.login_failed"))
            }
        })

        val twitterButton = findViewById<TwitterButton>(ViewIds.twitter_login)
        twitterButton.setOnClickListener(View.OnClickListener {
            try {
                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                overlay.visibility = View.VISIBLE
                RxSocialLogin.login(TWITTER)
            } catch (exception: Exception) {
                Crashlytics.logException(exception)
                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                overlay.visibility = View.GONE
                Toasts.showToast(this@PublicLoginActivity, strings.getString("login.message.login_failed"))
            }
        })

        val googleButton = findViewById<GoogleButton>(ViewIds.google_login)
        googleButton.setOnClickListener(View.OnClickListener {
            try {
                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                overlay.visibility = View.VISIBLE
                RxSocialLogin.login(GOOGLE)
            } catch (exception: Exception) {
                Crashlytics.logException(exception)
                val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
                overlay.visibility = View.GONE
                Toasts.showToast(this@PublicLoginActivity, strings.getString("login.message.login_failed"))
            }
        })

        val skipButton = findViewById<Button>(ViewIds.skip_login)
        // Skipping does no login at all: it replaces the logging-in text that refresh put on the
        // overlay, shows the overlay and goes straight to openSplash.
        skipButton.setOnClickListener(View.OnClickListener {
            val overlayText = findViewById<TextView>(ViewIds.overlay_text)
            overlayText.setText(strings.getString("login.labels.skipping_login"))
            val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
            overlay.visibility = View.VISIBLE
            openSplash()
        })

        val signupButton = findViewById<Button>(ViewIds.signup)
        // Both e-mail screens receive the inherited level under the key "level"; only the login
        // screen also gets isChild set to true.
        signupButton.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@PublicLoginActivity, EmailPasswordSignupActivity::class.java)
            IntentBuilder(intent)
                .putParcelable("level", level)
                .apply()
            startActivity(intent)
        })


        val loginButton = findViewById<Button>(ViewIds.login)
        loginButton.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@PublicLoginActivity, EmailPasswordLoginActivity::class.java)
            IntentBuilder(intent)
                .putParcelable("level", level)
                .putBoolean("isChild", true)
                .apply()
            startActivity(intent)
        })
    }

    /**
     * The window calls need API 21, so they run only when AppConfig.sdkVersion is at least that,
     * and TargetApi keeps lint from flagging them. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on
     * and FLAG_TRANSLUCENT_STATUS off for statusBarColor to take effect.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = palette.primaryDarkColor()

        }

        val disclaimer = findViewById<TextView>(ViewIds.fb_disclaimer)
        disclaimer.setTypeface(primaryFont)

        val skipTextView = findViewById<Button>(ViewIds.skip_login)
        skipTextView.setTypeface(secondaryFont)

        // signup and login get the secondary button style; the card styling takes login_container
        // with the disclaimer and skip views in its first list and an empty second list.
        palette.applySecondaryButtons(Arrays.asList<Button>(
            findViewById<Button>(ViewIds.signup),
            findViewById<Button>(ViewIds.login))
        )
        palette.applyCardAndTexts(findViewById<LinearLayout>(ViewIds.login_container), Arrays.asList<TextView>(
            findViewById<TextView>(ViewIds.fb_disclaimer),
            findViewById<TextView>(ViewIds.skip_login)),
            ArrayList<TextView>()
        )

        val skipButton = findViewById<Button>(ViewIds.skip_login)
        // Labels go in as hints, which Android shows only while a button's own text is empty.
        skipButton.setHint(strings.getString("login.labels.skip"))

        val signup = findViewById<Button>(ViewIds.signup)
        signup.setHint(strings.getString("login.labels.create_account"))

        val login = findViewById<Button>(ViewIds.login)
        login.setHint(strings.getString("login.labels.login"))

        val overlayText = findViewById<TextView>(ViewIds.overlay_text)
        // This is the overlay text shown during a platform login; the skip handler overwrites it.
        overlayText.setText(strings.getString("login.labels.logging_in"))

        val googleButton = findViewById<GoogleButton>(ViewIds.google_login)
        // The Google button's background comes from a fixed colour string run through
        // palette.parseColor, not from the palette's own colours.
        googleButton.setBackgroundColor(palette.parseColor("#CF4332"))
    }


    /**
     * The platform sign-in screens report back through this method, and forwarding to
     * RxSocialLogin.activityResult is how their answer reaches the result callback subscribed in
     * setupViews. Only LoginFailedException is caught; it is logged and handled like any other
     * failure, with the overlay hidden and the toast shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            RxSocialLogin.activityResult(requestCode, resultCode, data)
        } catch (exception: com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException) {
            Crashlytics.logException(exception)
            val overlay = findViewById<RelativeLayout>(ViewIds.overlay)
            overlay.visibility = View.GONE
            Toasts.showToast(this@PublicLoginActivity, strings.getString("login.message.login_failed"))
        }
    }
}
