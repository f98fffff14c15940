/*
 * Stand-in for RxSocialLogin's GoogleConfig (com.github.WindSekirun:RxSocialLogin, JitPack only, not served):
 * the Google sign-in settings given in initSocialLogin.
 */
package com.github.windsekirun.rxsociallogin.google

class GoogleConfig(val clientTokenId: String, val requireEmail: Boolean) {

    class Builder(private val clientTokenId: String) {
        private var requireEmail = false

        fun setRequireEmail(value: Boolean) = apply { requireEmail = value }

        fun build() = GoogleConfig(clientTokenId, requireEmail)
    }
}
