/*
 * Success handler for the guest session request: stores the returned app session and access token
 * in BaseConstance, then continues login with the guest user type.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.login.LoginHelper

/** Save session tokens and complete the guest login. */
internal suspend fun saveSessionAndLoginAsGuest(data: UserAuth) {
    BaseConstance.user_app_session = data.app_session
    BaseConstance.user_app_token = data.access_token
    LoginHelper.getUserDetailInfo(UserType.TYPE_USER_GUEST)
}
