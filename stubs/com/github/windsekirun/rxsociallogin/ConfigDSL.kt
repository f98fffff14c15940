/*
 * Stand-in for RxSocialLogin's initSocialLogin DSL (com.github.WindSekirun:RxSocialLogin, JitPack only, not
 * served): records the settings of each platform with RxSocialLogin.
 */
package com.github.windsekirun.rxsociallogin

import android.app.Application
import com.github.windsekirun.rxsociallogin.facebook.FacebookConfig
import com.github.windsekirun.rxsociallogin.google.GoogleConfig
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType

fun Application.initSocialLogin(setup: ConfigDSLBuilder.() -> Unit) {
    // The Application receiver is ignored in this stub, unlike the library, which initializes with
    // it.
    ConfigDSLBuilder().setup()
}

class ConfigDSLBuilder {

    fun facebook(applicationId: String, setup: FacebookConfig.Builder.() -> Unit = {}) {
        RxSocialLogin.configs[PlatformType.FACEBOOK] = FacebookConfig.Builder(applicationId).apply(setup).build()
    }

    fun twitter(consumerKey: String, consumerSecret: String) {
        RxSocialLogin.configs[PlatformType.TWITTER] = Pair(consumerKey, consumerSecret)
    }

    fun google(clientTokenId: String, setup: GoogleConfig.Builder.() -> Unit = {}) {
        RxSocialLogin.configs[PlatformType.GOOGLE] = GoogleConfig.Builder(clientTokenId).apply(setup).build()
    }
}
