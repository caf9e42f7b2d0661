/*
 * Starts a login with the normal-user type, adding no arguments, checks or state of its own.
 */
package com.obrelin.login.business

import com.obrelin.base.config.UserType
import com.obrelin.login.business.login.LoginHelper

/**
 * Logs in as a normal user.
 *
 * @see LoginHelper.getUserDetailInfo
 */
internal suspend fun SdkManagerApi.loginAsNormalUser() {
    LoginHelper.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
}
