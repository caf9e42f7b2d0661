/*
 * Google sign-in, loaded by name (ExKt) as ProviderConstant's Google login manager; init() also
 * registers it as the Google login interface the screens call. Shown when the server config turns
 * Google on. A sign-in hands the ID token to the login core as type 5: a login with it, or,
 * from account management, a bind to the current account. A cancelled sign-in leaves the screen
 * that started it; with none left, the login page opens again.
 */
package com.obrelin.model.google

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.bindThirdLogin5
import com.obrelin.model.signInResult
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSGoogleLoginCallBack
import com.obrelin.provider.common.call.DSGoogleLoginInterface

class DSGoogleLoginManager : DSGoogleLoginCallBack, DSGoogleLoginInterface {

    override fun init() {
        ProviderConstant.googleLoginInterface = this
    }

    override fun login() {
        googleLogin(false)
    }

    override fun showGoogleLogin(): Boolean = BaseConstance.respModel?.common_config?.config_enable_google_login == 1

    override fun googleLogin(isLogin: Boolean, isBind: Boolean) {
        val activity = BaseConstance.activity ?: return
        GoogleSignIn.signIn(activity, signInResult(isBind) { api, token -> api.bindThirdLogin5(isBind, token, true) })
    }
}
