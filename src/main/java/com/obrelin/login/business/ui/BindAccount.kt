/*
 * Upgrades the current guest by sending the phone number and verification code to bindGuest, with
 * a progress dialog that the complete callback closes.
 */
package com.obrelin.login.business.ui

import androidx.core.os.bundleOf

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.common.LoginCache
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handleResponse

//手机号验证码 -> 游客账号升级
suspend fun GuestUpgradeDialog.bindAccount(account: String, code: String) {
    UiUtils.getDialog().show()

    val service = LoginApi.getInstance()
    val response = service.bindGuest(
        account,
        BaseConstance.getAppId() ?: "",
        "phone",
        true,
        code
    )

    // Only failure code 334 is handled here: it opens AccountDialog prefilled with the account and
    // TYPE 1.
    response.handleResponse(complete = { UiUtils.getDialog().cancel() }, failed = { errCode, msg ->
        if (errCode == 334) {
            AccountDialog.show(
                bundleOf("USER_NAME" to account, "TYPE" to 1)
            )
        }

    }, success = { loginResult ->
        //修改当前登录类型执行 注册逻辑
        LoginCache.let {
            it.setAccount(account)
            // The cached password is blanked because this upgrade uses a code rather than a
            // password.
            it.setPassword("")
        }

        //重新保存 token 和 session
        BaseConstance.user_app_token = loginResult.access_token
        BaseConstance.user_app_session = loginResult.app_session

        LoginCache.let {
            it.setUserType(2)
            // The user type is set to 2, and the new token and session are already stored by the
            // time nextLogin starts the next step.
            LoginManager.nextLogin(UserType.TYPE_GAME_GUEST)
        }
    })
}
