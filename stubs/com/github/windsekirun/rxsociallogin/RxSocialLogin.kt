/*
 * Stand-in for RxSocialLogin (com.github.WindSekirun:RxSocialLogin, JitPack only, not served): a login opens the
 * platform's sign-in page (an intent that leaves the app, for a result). The account the person signs in with there
 * comes back to activityResult (the extras "email" and "name"), and the result callback gets it as the platform would
 * tell it: an id for the account on the platform and an access token, both made here, with the e-mail and the name.
 * A page left without signing in reports a failed LoginResultItem.
 */
package com.github.windsekirun.rxsociallogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import java.util.UUID

object RxSocialLogin {

    private const val REQUEST_CODE = 0x50c1
    private val SIGN_IN_PAGES = mapOf(
            PlatformType.FACEBOOK to "https://www.facebook.com/dialog/oauth",
            PlatformType.TWITTER to "https://api.twitter.com/oauth/authenticate",
            PlatformType.GOOGLE to "https://accounts.google.com/o/oauth2/auth")

    internal val configs = HashMap<PlatformType, Any>()
    private var callback: ((LoginResultItem) -> Unit)? = null
    private var activity: Activity? = null
    private var platform: PlatformType? = null

    @JvmStatic
    fun initialize(activity: Activity) {
        this.activity = activity
    }

    @JvmStatic
    fun result(callback: (LoginResultItem) -> Unit, activity: Activity) {
        this.callback = callback
    }

    @JvmStatic
    fun login(platformType: PlatformType) {
        platform = platformType
        activity!!.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(SIGN_IN_PAGES[platformType])), REQUEST_CODE)
    }

    @JvmStatic
    fun logout(platformType: PlatformType, clearToken: Boolean = false) {
    }

    @JvmStatic
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val platform = this.platform
        if (requestCode != REQUEST_CODE || platform == null) {
            return
        }
        this.platform = null
        val email = data?.getStringExtra("email")
        callback?.invoke(if (resultCode == Activity.RESULT_OK && email != null) {
            LoginResultItem(platform, true, UUID.nameUUIDFromBytes((platform.name + email).toByteArray()).toString(),
                    data.getStringExtra("name"), UUID.randomUUID().toString(), email)
        } else {
            LoginResultItem(platform, false)
        })
    }
}
