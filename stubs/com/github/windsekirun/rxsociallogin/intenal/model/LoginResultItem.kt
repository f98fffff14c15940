/*
 * Stand-in for RxSocialLogin's LoginResultItem (com.github.WindSekirun:RxSocialLogin, JitPack only, not served):
 * the outcome of a social sign-in and what it told about the user.
 */
package com.github.windsekirun.rxsociallogin.intenal.model

class LoginResultItem(
        val platform: PlatformType,
        val result: Boolean,
        val id: String? = null,
        val name: String? = null,
        val accessToken: String? = null,
        val email: String? = null,
        val profilePicture: String? = null,
        val gender: String? = null)
