/*
 * Starts a login from an existing token. It shows the shared loading dialog, reports the attempt
 * with code 0, then passes the token to loginByToken.
 */
package com.obrelin.login.business

import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginHelper

internal class SdkManagerApiTokenAction(
    private val token: String
) {
    suspend fun execute() {
        UiUtils.dialog.show()
        /*埋点页面:登录-> 调用通过token登录*/
        GamerCenterUtils.reportThirdLoginData(0)
        LoginHelper.loginByToken(token)
    }
}
