/*
 * Completes a guest login after auth succeeds: it clears the login history, stores the session and
 * token, sets loginType to 4, and continues through LoginHelper.getUserDetailInfo as TYPE_USER_GUEST.
 */
package com.obrelin.login.business.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.ui.LoginUi

/**
 * 访客 auth 成功回调：重置历史、把 token/session 写进 [BaseConstance][com.obrelin.base.common.BaseConstance]，
 * 设置登录方式，然后通过 [LoginHelper.getUserDetailInfo] 拉用户详情。
 */
suspend fun handleUserAuth(auth: UserAuth) {
    LoginUi.loginHistory.reset()
    BaseConstance.user_app_session = auth.app_session
    BaseConstance.user_app_token = auth.access_token
    LoginState.loginType = 4
    LoginHelper.getUserDetailInfo(UserType.TYPE_USER_GUEST)
}
