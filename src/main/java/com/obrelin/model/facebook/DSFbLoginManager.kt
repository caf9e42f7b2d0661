/*
 * Facebook sign-in, loaded by name (ExKt) as ProviderConstant's Facebook login manager; init() also
 * registers it as the Facebook login interface the screens call. Shown when the server config turns
 * Facebook on. A sign-in hands the access token to the login core as type 6: a login with it, or,
 * from account management, a bind to the current account. A cancelled sign-in leaves the screen
 * that started it; with none left, the login page opens again.
 */
package com.obrelin.model.facebook

import com.facebook.login.LoginManager
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.bindThirdLogin6
import com.obrelin.model.signInResult
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSFbLoginCallBack
import com.obrelin.provider.common.call.DSFbLoginInterface

class DSFbLoginManager : DSFbLoginCallBack, DSFbLoginInterface {

    override fun init() {
        ProviderConstant.fbLoginInterface = this
    }

    override fun login() {
        fbLogin(false)
    }

    override fun showFbLogin(): Boolean = BaseConstance.respModel?.common_config?.config_enable_facebook_login == 1

    override fun fbLogin(isLogin: Boolean, isBind: Boolean) {
        val activity = BaseConstance.activity ?: return
        LoginManager.getInstance().logIn(activity, signInResult(isBind) { api, token -> api.bindThirdLogin6(isBind, token, true) })
    }
}
