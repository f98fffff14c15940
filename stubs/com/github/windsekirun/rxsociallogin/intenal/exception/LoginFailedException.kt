/*
 * Stand-in for RxSocialLogin's LoginFailedException (com.github.WindSekirun:RxSocialLogin, JitPack only, not served).
 */
package com.github.windsekirun.rxsociallogin.intenal.exception

class LoginFailedException(message: String) : Exception(message)
