/*
 * X sign-in, loaded by name (ExKt) as ProviderConstant's X login manager; init() also
 * registers it as the X login interface the screens call. Shown when the server config turns
 * X on. A sign-in hands the access token to the login core as type 7: a login with it, or,
 * from account management, a bind to the current account. A cancelled sign-in leaves the screen
 * that started it; with none left, the login page opens again.
 */
package com.obrelin.model.x

import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.XBindAction
import com.obrelin.model.signInResult
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSXLoginCallBack
import com.obrelin.provider.common.call.DSXLoginInterface
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class DSXLoginManager : DSXLoginCallBack, DSXLoginInterface {

    override fun init() {
        ProviderConstant.xLoginInterface = this
    }

    override fun login() {
        xLogin(false)
    }

    override fun showXLogin(): Boolean = BaseConstance.respModel?.common_config?.config_enable_x_login == 1

    override fun xLogin(isLogin: Boolean, isBind: Boolean) {
        val activity = BaseConstance.activity ?: return
        TwitterAuthClient().authorize(activity, signInResult(isBind) { api, token -> XBindAction(isBind, api, token, true).execute() })
    }
}
