/*
 * Stand-in for RxSocialLogin's PlatformType (com.github.WindSekirun:RxSocialLogin, JitPack only, not served).
 */
package com.github.windsekirun.rxsociallogin.intenal.model

enum class PlatformType {
    FACEBOOK, TWITTER, GOOGLE
}
