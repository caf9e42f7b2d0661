/*
 * Google Play Games sign-in, loaded by name (ExKt) as ProviderConstant's Google Play Games login manager; init() also
 * registers it as the Google Play Games login interface the screens call. Shown when the server config turns
 * Google Play Games on. A sign-in hands the server auth code to the login core as type 9: a login with it, or,
 * from account management, a bind to the current account. A cancelled sign-in leaves the screen
 * that started it; with none left, the login page opens again.
 */
package com.obrelin.model.googleplay

import com.google.android.gms.games.PlayGames
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.bindThirdLogin9
import com.obrelin.model.signInResult
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSGPLoginCallBack
import com.obrelin.provider.common.call.DSGPLoginInterface

class DSGPLoginManager : DSGPLoginCallBack, DSGPLoginInterface {

    override fun init() {
        ProviderConstant.gpLoginInterface = this
    }

    override fun login() {
        gpLogin(false)
    }

    override fun showGPLogin(): Boolean = BaseConstance.respModel?.common_config?.config_enable_google_play_login == 1

    override fun gpLogin(isLogin: Boolean, isBind: Boolean) {
        val activity = BaseConstance.activity ?: return
        PlayGames.signIn(activity, signInResult(isBind) { api, token -> api.bindThirdLogin9(isBind, token, true) })
    }
}
