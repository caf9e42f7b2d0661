package com.obrelin.provider.common.call

/** Login core side of the phone login. */
interface DSPhoneLoginInterface {
    fun phoneLogin(isLogin: Boolean)
}
