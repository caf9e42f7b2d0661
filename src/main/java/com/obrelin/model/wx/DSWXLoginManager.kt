/*
 * WeChat sign-in, loaded by name (ExKt) as ProviderConstant's WeChat login manager; init() also
 * registers it as the WeChat login interface the screens call. Shown when the server config turns
 * WeChat on. A sign-in hands the auth code to the login core as type 10: a login with it, or,
 * from account management, a bind to the current account. A cancelled sign-in leaves the screen
 * that started it; with none left, the login page opens again.
 */
package com.obrelin.model.wx

import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.WxBindAction
import com.obrelin.model.signInResult
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSWXLoginCallBack
import com.obrelin.provider.common.call.DSWXLoginInterface
import wechat.WeChatAuth

class DSWXLoginManager : DSWXLoginCallBack, DSWXLoginInterface {

    override fun init() {
        ProviderConstant.wxLoginInterface = this
    }

    override fun login() {
        wxLogin(false)
    }

    override fun showWXLogin(): Boolean = BaseConstance.respModel?.common_config?.config_enable_wx_login == 1

    override fun wxLogin(isLogin: Boolean, isBind: Boolean) {
        val activity = BaseConstance.activity ?: return
        WeChatAuth.authorize(activity, signInResult(isBind) { api, token -> WxBindAction(isBind, api, token, true).execute() })
    }
}
