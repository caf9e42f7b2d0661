/*
 * Stores the session and access token from a login result, sets login type 0 and always reports a
 * normal user to LoginHelper.getUserDetailInfo.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.common.LoginState

suspend fun loginSucceedUserNormal(data: LoginSucceedData) {
    BaseConstance.user_app_session = data.app_session
    BaseConstance.user_app_token = data.access_token
    LoginState.loginType = 0
    LoginHelper.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
}
