/*
 * Records a successful account login. The session and access token both come from the response,
 * and the credentials go into LoginState. It then loads user details with a user type chosen by
 * normalUser.
 */
package com.obrelin.login.business.net

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginHelper

internal class UserAuthSuccessHandler(
    private val account: String,
    private val password: String,
    private val normalUser: Boolean
) {
    suspend fun onLoginSuccess(data: UserAuth) {
        BaseConstance.user_app_session = data.app_session
        BaseConstance.user_app_token = data.access_token


        LoginState.userName = account
        LoginState.password = password
        // loginType is 3 when VerifyUtils.isMail accepts the account, and 1 otherwise.
        LoginState.loginType = if (VerifyUtils.isMail(account)) 3 else 1
        BaseConstance.loggerManager?.showLoggerI("userLogin success")
        // true requests normal-user details; false requests game-guest details.
        if (normalUser) {
            LoginHelper.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
        } else {
            LoginHelper.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
        }
    }
}
