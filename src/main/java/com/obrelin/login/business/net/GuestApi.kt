/*
 * Guest login by the device's guest id: the check whether this device's account is still a guest
 * (is_visitor) and the guest token login, under the names the guest chain calls them by.
 */
package com.obrelin.login.business.net

import com.obrelin.base.net.ApiResponse
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.business.bean.CheckGuest
import com.obrelin.login.business.bean.UserAuth

class GuestApi private constructor() : LoginNetRepository() {
    companion object {
        @JvmField
        val instance = GuestApi()
    }

    suspend fun checkGuest(): ApiResponse<CheckGuest> =
        request(CheckGuest::class.java) { checkGuest(clientId, LYSDKUtils.getGuestId()) }

    suspend fun guestLogin(): ApiResponse<UserAuth> =
        request(UserAuth::class.java) { loginByIdentity(clientId, packKey, "guest", LYSDKUtils.getGuestId()) }
}

/** The guest chain's (abs/startGuestLogin.kt) name for GuestApi. */
class GuestChainApi {
    object Factory {
        fun create() = GuestChainApi()
    }

    suspend fun checkGuest(): ApiResponse<CheckGuest> = GuestApi.instance.checkGuest()

    suspend fun guestLogin(): ApiResponse<UserAuth> = GuestApi.instance.guestLogin()
}

class UrlRequestController {
    companion object {
        fun getInstance() = UrlRequestController()
    }

    /** Silent guest login: the session reply, or null when refused. */
    suspend fun loginByGuest(): Any? = GuestApi.instance.guestLogin().data
}
