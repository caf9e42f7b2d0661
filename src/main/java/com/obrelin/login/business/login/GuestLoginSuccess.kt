/*
 * Finishes a successful guest login by saving session and token in BaseConstance, reporting status
 * 4 to LoginStatus, then calling loginAs for a guest user.
 */
package com.obrelin.login.business.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.common.LoginStatus

internal object GuestLoginSuccess {
    suspend operator fun invoke(auth: UserAuth) {
        BaseConstance.user_app_session = auth.app_session
        BaseConstance.user_app_token = auth.access_token
        LoginStatus.instance.report(4)
        LoginManager.loginAs(UserType.TYPE_USER_GUEST)
    }
}
