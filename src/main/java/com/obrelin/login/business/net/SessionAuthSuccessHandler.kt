/*
 * Records a session login: the session comes from the response, the token from the constructor. It
 * then logs success and requests normal-user details with the extra flag set.
 */
package com.obrelin.login.business.net

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.login.LoginHelper

internal class SessionAuthSuccessHandler(
    private val token: String
) {
    suspend fun onLoginSuccess(data: UserAuth) {
        BaseConstance.user_app_session = data.app_session
        BaseConstance.user_app_token = token
        BaseConstance.loggerManager?.showLoggerI("loginSession success")
        LoginHelper.getUserDetailInfo(UserType.TYPE_USER_NORMAL, true)
    }
}
