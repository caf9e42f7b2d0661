/*
 * Shows the shared loading dialog and reports a third-party login attempt with code 10. It then
 * either logs in with the token through LoginHelper or binds the token through the center manager.
 */
package com.obrelin.login.business

import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.provider.common.ProviderConstant

internal class WxBindAction(
    private val isBind: Boolean?,
    private val api: SdkManagerApi,
    private val token: String,
    private val keepLogin: Boolean
) {
    suspend fun execute() {
        UiUtils.dialog.show()
        /*埋点页面:登录-> 调用三方登录*/
        GamerCenterUtils.reportThirdLoginData(10)
        // Only an isBind of true tries a bind. A null or false isBind ends in thirdLoginType10 with
        // the same keepLogin and token.
        if (isBind != null) {
            if (!isBind) LoginHelper.thirdLoginType10(keepLogin, token)
            else {
                // Without a center manager the bind falls back to a plain login
                val centerManager = ProviderConstant.centerManager
                if (centerManager != null) centerManager.thirdBind(10, token)
                else LoginHelper.thirdLoginType10(keepLogin, token)
            }
        } else {
            LoginHelper.thirdLoginType10(keepLogin, token)
        }
    }
}
