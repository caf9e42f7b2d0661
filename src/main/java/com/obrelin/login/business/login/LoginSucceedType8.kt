/*
 * Stores the session and access token from a login result, sets login type 8, then loads the user
 * detail (LoginHelper.getUserDetailInfo).
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.common.LoginState

suspend fun loginSucceedType8(data: LoginSucceedData, isUserLogin: Boolean) {
    BaseConstance.user_app_session = data.app_session
    BaseConstance.user_app_token = data.access_token
    LoginState.loginType = 8
    // The flag picks the user type: true reports a normal user and false reports a game guest.
    if (isUserLogin) {
        LoginHelper.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
    } else {
        LoginHelper.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
    }
}
