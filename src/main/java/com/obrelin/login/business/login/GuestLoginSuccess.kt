/*
 * Finishes a successful guest login by saving session and token in BaseConstance, setting login
 * type 4, then loading the user detail for a guest user.
 */
package com.obrelin.login.business.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.common.LoginState

internal object GuestLoginSuccess {
    suspend operator fun invoke(auth: UserAuth) {
        BaseConstance.user_app_session = auth.app_session
        BaseConstance.user_app_token = auth.access_token
        LoginState.loginType = 4
        LoginHelper.getUserDetailInfo(UserType.TYPE_USER_GUEST)
    }
}
