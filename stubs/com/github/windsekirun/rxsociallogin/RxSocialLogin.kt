/*
 * Stand-in for RxSocialLogin (com.github.WindSekirun:RxSocialLogin, JitPack only, not served): social sign-in
 * cannot happen here, so each login reports a failed LoginResultItem to the result callback.
 */
package com.github.windsekirun.rxsociallogin

import android.app.Activity
import android.content.Intent
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType

object RxSocialLogin {

    internal val configs = HashMap<PlatformType, Any>()
    private var callback: ((LoginResultItem) -> Unit)? = null

    @JvmStatic
    fun initialize(activity: Activity) {
    }

    @JvmStatic
    fun result(callback: (LoginResultItem) -> Unit, activity: Activity) {
        this.callback = callback
    }

    @JvmStatic
    fun login(platformType: PlatformType) {
        callback?.invoke(LoginResultItem(platformType, false))
    }

    @JvmStatic
    fun logout(platformType: PlatformType, clearToken: Boolean = false) {
    }

    @JvmStatic
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
