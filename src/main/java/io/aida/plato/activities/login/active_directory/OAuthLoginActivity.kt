/*
 * Signs a user in through the ADAL AuthenticationContext, then registers them with the app's own
 * backend. acquireToken chains asynchronous steps in a fixed order: the token request, a profile
 * fetch, an optional photo fetch, and authenticateAdUser, after which openSplash runs. Every
 * failure in that chain ends in showError, which hides the overlay and shows a toast.
 * onActivityResult forwards results to the stored AuthenticationContext so an interactive sign-in
 * can finish. setupViews must run before setupData and before the login button is used, since it
 * inflates the layout and creates loginService.
 */
package io.aida.plato.activities.login.active_directory

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationContext
import com.microsoft.aad.adal.AuthenticationResult
import com.microsoft.aad.adal.PromptBehavior
import io.aida.plato.AppConfig
import io.aida.plato.activities.login.BaseLoginActivity
import io.aida.plato.activities.login.TroubleDialog
import io.aida.plato.resources.AppIds
import io.aida.plato.model.User
import io.aida.plato.repository2.IndexedResultCallback
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.AppFiles
import io.aida.plato.util.Toasts
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import java.io.File
import java.io.IOException
import java.util.Arrays

class OAuthLoginActivity : BaseLoginActivity() {
    /**
     * Created in setupViews and used at every step of the login chain.
     */
    private var loginService: UserApiClient? = null
    /**
     * Kept as a field so onActivityResult can forward to it. It stays null until the first login
     * tap, and each tap replaces it.
     */
    private var authContext: AuthenticationContext? = null

    override fun setupViews() {
        setContentView(R.layout.oauth_login)
        loginService = UserApiClient(this, level)

        val skipLogin = findViewById<Button>(AppIds.ViewIds.skip_login)
        // The skip button appears only when the login config enables skipping.
        skipLogin.visibility = if (themeConfig!!.loginConfig.isSkipEnabled) View.VISIBLE else View.GONE
    }

    override fun setupData() {
        findViewById<Button>(AppIds.ViewIds.skip_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val overlayText = findViewById<TextView>(AppIds.ViewIds.overlay_text)
                // Skipping shows the overlay with the skipping text and goes to the splash screen
                // without authenticating.
                overlayText.text = strings.getString("login.labels.skipping_login")

                val layout = findViewById<RelativeLayout>(AppIds.ViewIds.overlay)
                layout.visibility = View.VISIBLE

                openSplash()
            }
        })


        findViewById<Button>(AppIds.ViewIds.login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                acquireToken()
            }
        })

        findViewById<Button>(AppIds.ViewIds.have_trouble).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TroubleDialog.show(this@OAuthLoginActivity, level)
            }
        })
    }

    private fun acquireToken() {
        val overlay = findViewById<RelativeLayout>(AppIds.ViewIds.overlay)
        // The overlay stays visible through the whole chain. Only showError hides it again.
        overlay.visibility = View.VISIBLE

        // The third argument is ADAL's validate-authority flag, so the authority from the login
        // config is validated.
        authContext = AuthenticationContext(this, themeConfig!!.loginConfig.authority, true)

        // Asks for a token for the Graph resource, using the client id and redirect URI from the
        // login config. PromptBehavior.Auto shows a sign-in prompt only when no cached or
        // refreshable token can be used.
        authContext!!.acquireToken(this, "https://graph.microsoft.com", themeConfig!!.loginConfig.clientId, themeConfig!!.loginConfig.redirectUri, PromptBehavior.Auto, object : AuthenticationCallback<AuthenticationResult> {
            override fun onError(e: Exception) {
                showError()
            }


            override fun onSuccess(result: AuthenticationResult?) {
                // A null result or an empty access token counts as a failed login.
                if (result == null || result.accessToken.isEmpty()) {
                    showError()
                    return
                }

                try {
                    // User info is read once. Its given name, family name, displayable id and user
                    // id are passed to authenticateAdUser at the end of the chain.
                    val userInfo = result.getUserInfo()

                    loginService!!.fetchMicrosoftProfile(result.accessToken, object : IndexedResultCallback<Map<String, String>>() {
                        override fun onResult(success: Boolean, index: Int, data: Map<String, String>?) {
                            // A failed profile fetch stops the chain here, so no photo is
                            // requested.
                            if (success) {
                                loginService!!.fetchMicrosoftPhoto(result.accessToken, object : IndexedResultCallback<Bitmap>() {
                                    override fun onResult(success: Boolean, index: Int, bitmap: Bitmap?) {
                                        // The photo is optional. A null bitmap or an IOException
                                        // while saving leaves image null, and registration still
                                        // goes ahead without a picture.
                                        var image: File? = null

                                        if (bitmap != null) {
                                            try {
                                                image = AppFiles.createTempImageFile(this@OAuthLoginActivity, level)
                                                AppFiles.saveBitmap(bitmap, image)
                                            } catch (ex: IOException) { }
                                        }

                                        // Phone and designation come from the profile map under
                                        // the keys "phone" and "designation". A missing key yields
                                        // null for that field.
                                        loginService!!.authenticateAdUser(userInfo.getGivenName(), userInfo.getFamilyName(), userInfo.getDisplayableId(), userInfo.getUserId(), result.accessToken, data!!.get("phone"), data.get("designation"), image, object : IndexedResultCallback<User>() {
                                            override fun onResult(success: Boolean, index: Int, user: User?) {
                                                // Only this last call decides between the splash
                                                // screen and the error. The photo call's own success
                                                // flag is never consulted.
                                                if (success) openSplash()
                                                else showError()
                                            }
                                        })
                                    }
                                })
                            } else showError()
                        }
                    })
                } catch (e: Exception) {
                    showError()
                }
            }
        })
    }

    fun showError() {
        val overlay = findViewById<RelativeLayout>(AppIds.ViewIds.overlay)
        // Hiding the overlay makes the login buttons reachable again for another attempt.
        overlay.visibility = View.GONE
        Toasts.showToast(this, strings.getString("login.message.error"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The safe call skips forwarding when no login has been started, since authContext is then
        // still null.
        authContext?.onActivityResult(requestCode, resultCode, data)
    }


    @TargetApi(21)
    override fun refresh() {
        // Status-bar colouring needs API 21 or higher. The TargetApi annotation covers those
        // window calls.
        if (AppConfig.sdkVersion >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = palette.primaryDarkColor()
        }

        val skipLogin = findViewById<Button>(AppIds.ViewIds.skip_login)
        skipLogin.typeface = secondaryFont
        // The skip label is set as the button's hint, not its text.
        skipLogin.setHint(strings.getString("login.labels.skip"))

        val login = findViewById<Button>(AppIds.ViewIds.login)
        login.text = strings.getString("login.labels.login")

        val overlayText = findViewById<TextView>(AppIds.ViewIds.overlay_text)
        overlayText.text = strings.getString("login.labels.logging_in")


        palette.applySecondaryButtons(Arrays.asList(*arrayOf(findViewById<Button>(AppIds.ViewIds.login))))

        // The container gets card styling, and the skip button is passed as its text to style.
        palette.applyCardAndTexts(findViewById<LinearLayout>(AppIds.ViewIds.login_container), Arrays.asList(*arrayOf(findViewById<TextView>(AppIds.ViewIds.skip_login)!!)), ArrayList<TextView>())
    }
}
