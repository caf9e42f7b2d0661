/*
 * LINE sign-in, loaded by name (ExKt) as ProviderConstant's LINE login manager; init() also
 * registers it as the LINE login interface the screens call. Shown when the server config turns
 * LINE on. A sign-in hands the access token to the login core as type 8: a login with it, or,
 * from account management, a bind to the current account. A cancelled sign-in leaves the screen
 * that started it; with none left, the login page opens again.
 */
package com.obrelin.model.line

import com.linecorp.linesdk.auth.LineLoginApi
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.LineBindAction
import com.obrelin.model.signInResult
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSLineLoginCallBack
import com.obrelin.provider.common.call.DSLineLoginInterface

class DSLineLoginManager : DSLineLoginCallBack, DSLineLoginInterface {

    override fun init() {
        ProviderConstant.lineLoginInterface = this
    }

    override fun login() {
        lineLogin(false)
    }

    override fun showLineLogin(): Boolean = BaseConstance.respModel?.common_config?.config_enable_line_login == 1

    override fun lineLogin(isLogin: Boolean, isBind: Boolean) {
        val activity = BaseConstance.activity ?: return
        LineLoginApi.login(activity, signInResult(isBind) { api, token -> LineBindAction(isBind, api, token, true).execute() })
    }
}
