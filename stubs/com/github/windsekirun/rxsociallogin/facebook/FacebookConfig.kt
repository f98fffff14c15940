/*
 * Stand-in for RxSocialLogin's FacebookConfig (com.github.WindSekirun:RxSocialLogin, JitPack only, not served):
 * the Facebook sign-in settings given in initSocialLogin.
 */
package com.github.windsekirun.rxsociallogin.facebook

class FacebookConfig(val applicationId: String, val requireEmail: Boolean, val requireFriends: Boolean,
                     val behaviorOnCancel: Boolean, val imageEnum: FacebookImageEnum) {

    class Builder(private val applicationId: String) {
        private var requireEmail = false
        private var requireFriends = false
        private var behaviorOnCancel = false
        private var imageEnum = FacebookImageEnum.Normal

        fun setRequireEmail(value: Boolean) = apply { requireEmail = value }
        fun setRequireFriends(value: Boolean) = apply { requireFriends = value }
        fun setBehaviorOnCancel(value: Boolean) = apply { behaviorOnCancel = value }
        fun setImageEnum(value: FacebookImageEnum) = apply { imageEnum = value }

        fun build() = FacebookConfig(applicationId, requireEmail, requireFriends, behaviorOnCancel, imageEnum)
    }
}
