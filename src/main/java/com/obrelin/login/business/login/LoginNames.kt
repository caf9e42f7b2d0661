/*
 * The names the screens use for the login use-cases: each member runs the existing one (password
 * login LoginHelper.loginWithPassword, the after-login step LoginHelper.getUserDetailInfo, the
 * page choice in LoginFlow).
 */
package com.obrelin.login.business.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.SessionAuthSuccessHandler
import com.obrelin.login.business.net.TokenLoginResultHandler
import com.obrelin.login.business.net.handle
import com.obrelin.provider.common.ProviderConstant

object LoginManager {
    suspend fun loginAccount(isNormalUser: Boolean, account: String, password: String) =
        LoginHelper.loginWithPassword(isNormalUser, account, password)

    suspend fun nextLogin(type: UserType) = LoginHelper.getUserDetailInfo(type)

    fun onBindPhoneSuccess(isSession: Boolean?) = LoginFlow.completeLogin(isSession)

    fun skipBindPhone() = LoginFlow.completeLogin()

    fun logout() = SdkManager.getInstance().logout()

    /** After e-mail registration: log in with the new account. */
    suspend fun setAutoLogin(enable: Boolean, account: String, password: String) {
        LoginState.userName = account
        LoginState.password = password
        if (enable) LoginHelper.loginWithPassword(true, account, password)
    }

    /** Transfer-code login with an account's uid and a code it issued. */
    suspend fun login(isCenter: Boolean, uid: String, transferCode: String) {
        // A refused code leaves the screen open with the server's message
        LoginApi.getInstance().transferLogin(uid, transferCode).handle(onFailure = { _, _ -> UiUtils.dialog.cancel() }) {
            BaseConstance.user_app_session = it.app_session
            BaseConstance.user_app_token = it.access_token
            LoginState.userName = uid
            LoginState.password = ""
            LoginState.loginType = 11
            LoginHelper.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
        }
    }
}

object AccountLoginManager {
    suspend fun login(isNormalUser: Boolean, account: String, password: String) =
        LoginHelper.loginWithPassword(isNormalUser, account, password)
}

object AccountLogin {
    suspend fun login(isNormalUser: Boolean, account: String, password: String) =
        LoginHelper.loginWithPassword(isNormalUser, account, password)
}

object LoginRepository {
    suspend fun login(isNormalUser: Boolean, account: String, password: String) =
        LoginHelper.loginWithPassword(isNormalUser, account, password)
}

object LoginHandler {
    suspend fun onLoginSuccess(type: UserType) = LoginHelper.getUserDetailInfo(type)
}

object LoginRouter {
    fun toLoginHome() = LoginFlow.startLogin()

    fun toOtherLogin() = LoginFlow.openLoginByConfig()
}

object LoginService {
    /** Logs in again with a history entry's access token; [type] is the entry's login type. */
    suspend fun loginWithToken(type: Int, token: String) {
        LoginApi.getInstance().tokenLogin(token).handle(onFailure = TokenLoginResultHandler(token)::onLoginError) {
            LoginState.loginType = type
            SessionAuthSuccessHandler(token).onLoginSuccess(it)
        }
    }

    suspend fun loginWithPassword(isNormalUser: Boolean, account: String, password: String) =
        LoginHelper.loginWithPassword(isNormalUser, account, password)
}

/** Where a login goes once the user's detail has arrived. */
object LoginNavigator {
    /** A guest without a time limit. */
    fun recordGuestLogin(isSession: Boolean?) = LoginFlow.completeLogin(isSession)

    /** A guest with a time limit: an upgraded one is told to use its account, others get their time. */
    suspend fun navigateAfterUpgrade(isUpgrade: Int, isSession: Boolean?) {
        if (isUpgrade == 1) {
            LoginFlow.onLoginResult(isUpgrade, isSession)
            return
        }
        LoginApi.getInstance().guestPlayTime().handle(onFailure = { code, msg -> LoginFailureCode1004(code, msg ?: "") }) {
            LoginFlow.onGuestPlayTime(it)
        }
    }

    suspend fun navigateDefault(isSession: Boolean?) = LoginFlow.onLoginResult(0, isSession)
}
