/*
 * Stand-in for RxSocialLogin's FacebookImageEnum (com.github.WindSekirun:RxSocialLogin, JitPack only, not served):
 * the size of the profile picture asked of Facebook.
 */
package com.github.windsekirun.rxsociallogin.facebook

enum class FacebookImageEnum {
    /**
     * Only Normal here; the library also offers other picture sizes.
     */
    Normal
}
