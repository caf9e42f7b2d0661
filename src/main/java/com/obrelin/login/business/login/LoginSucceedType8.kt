/*
 * Stores the session and access token from a login result, sets login type 8, then notifies
 * LoginManager.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.common.LoginStatus

suspend fun loginSucceedType8(data: LoginSucceedData, isUserLogin: Boolean) {
    BaseConstance.user_app_session = data.app_session
    BaseConstance.user_app_token = data.access_token
    LoginStatus.setLoginType(8)
    // The flag picks the user type: true reports a normal user and false reports a game guest.
    if (isUserLogin) {
        LoginManager.onLoginSucceed(UserType.TYPE_USER_NORMAL)
    } else {
        LoginManager.onLoginSucceed(UserType.TYPE_GAME_GUEST)
    }
}
