/*
 * Stores the session and token from a successful login in BaseConstance, marks the login type,
 * then finishes through LoginHelper.getUserDetailInfo as a normal user or a game guest, chosen by
 * userLogin.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.common.LoginState

/**
 * 登录成功回调：把 [LoginSucceedData] 的 token/session
 * 写进 [BaseConstance][com.obrelin.base.common.BaseConstance]，设置登录方式，
 * 再按 [userLogin] 走 [LoginHelper.getUserDetailInfo]。
 */
suspend fun loginSucceedType7(data: LoginSucceedData, userLogin: Boolean) {
    BaseConstance.user_app_session = data.app_session
    BaseConstance.user_app_token = data.access_token
    // handleUserDetail later reads this value and, for 7, sets the display name to the
    // login_type_twitter label.
    LoginState.loginType = 7
    if (userLogin) {
        LoginHelper.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
    } else {
        LoginHelper.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
    }
}
