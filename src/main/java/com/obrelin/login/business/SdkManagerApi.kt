/*
 * The SDK's one shared object behind SdkManager, CommonHelper.sdkManager and
 * ProviderConstant.innerCallBack: the inner callback other modules call, the provider login
 * switches, the init state and the login that waits for init.
 */
package com.obrelin.login.business

import com.obrelin.base.bean.LanguageConfigNew
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.config.LanguageType
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.saveCurrentLogin
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.login.TimeOffsetSync
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.ui.GuestUpgradeDialog
import com.obrelin.login.business.ui.GuestUpgradeMailDialog
import com.obrelin.login.business.ui.UpgradePhoneDialog
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSFbLoginInterface
import com.obrelin.provider.common.call.DSGPLoginInterface
import com.obrelin.provider.common.call.DSGoogleLoginInterface
import com.obrelin.provider.common.call.DSLineLoginInterface
import com.obrelin.provider.common.call.DSPhoneLoginInterface
import com.obrelin.provider.common.call.DSWXLoginInterface
import com.obrelin.provider.common.call.DSXLoginInterface
import com.obrelin.provider.common.call.LyInnerCallBack
import com.obrelin.provider.common.isPhoneConfig

open class SdkManagerApi : LyInnerCallBack, DSPhoneLoginInterface, DSGPLoginInterface,
    DSGoogleLoginInterface, DSFbLoginInterface, DSXLoginInterface, DSLineLoginInterface,
    DSWXLoginInterface {

    internal val scope = BaseCoroutineScope()

    /** Sent as client_id / clientId and pack_key / packKey. */
    var appId = ""
    var packKey = ""

    /** True once init has ended, successfully or not. */
    internal var initEnded = false

    /** A login() asked for before init ended. */
    private var pendingLogin = false

    /** -2: check the login and the dictionary with the server; -1: init failed, skip the server. */
    fun checkState(): Int = LoginState.loginCode

    override fun updateTime() {
        scope.lyLaunch { syncServerTime() }
    }

    internal suspend fun syncServerTime() {
        LoginApi.getInstance().serverTime()?.data?.let { TimeOffsetSync(it) }
    }

    override fun guestBind(type: Int, account: String) {
        LoginState.userName = account
        LoginState.loginType = type
        saveCurrentLogin()
    }

    override fun showGuestBind() {
        GuestUpgradeDialog.show()
    }

    override fun showGuestUpgrade(type: Int) {
        if (isPhoneConfig()) UpgradePhoneDialog.show(type) else GuestUpgradeMailDialog.show(type)
    }

    internal fun requestLogin() {
        if (!initEnded) {
            pendingLogin = true
            return
        }
        scope.lyLaunch { startLogin() }
    }

    fun consumePendingLogin() {
        if (!pendingLogin) return
        pendingLogin = false
        // A failed init drops the waiting login; the host has had its failure
        if (initEnded && LoginState.loginCode != -1) scope.lyLaunch { startLogin() }
    }

    private suspend fun startLogin() {
        val maps = listOf(LanguageType.CHINESE, LanguageType.TRADITIONAL_CHINESE, LanguageType.ENGLISH,
            LanguageType.JAPANESE).map { localLanguage(it) }
        // result code 1: open the login UI
        checkServerVersion(1, null, maps[0], maps[1], maps[2], maps[3])
    }

    @Suppress("UNCHECKED_CAST")
    private fun localLanguage(type: LanguageType): Map<String, Any?> =
        (runCatching { LanguageUtils.loadLanguage(type) }.getOrNull() as? Map<String, Any?>) ?: emptyMap()

    @Suppress("UNCHECKED_CAST")
    suspend fun onServerVersion(
        oldVersion: Int,
        zh: Map<String, Any?>,
        tw: Map<String, Any?>,
        en: Map<String, Any?>,
        jp: Map<String, Any?>,
        lcn: LanguageConfigNew,
    ) {
        // An empty local table counts as none, so the server's table is stored whole
        fun local(map: Map<String, Any?>) = map.takeIf { it.isNotEmpty() } as Map<String, String>?
        SdkManagerApiLanguageAction(oldVersion, local(zh), local(tw), local(en), local(jp)).execute(lcn)
    }

    override fun phoneLogin(isLogin: Boolean) {
        ProviderConstant.phoneLoginManager?.showLogin { code, token ->
            if (code == ProviderConstant.PHONE_LOGIN_TOKEN_LOGIN) {
                scope.lyLaunch { SdkManagerApiTokenAction(token).execute() }
            } else if (code == ProviderConstant.PHONE_LOGIN_OTHER_LOGIN) {
                // Other login: the SMS or account page, not the one-click page again
                LoginFlow.openLoginByConfig()
            } else {
                LoginFlow.startLogin()
            }
        }
    }

    override fun gpLogin(isLogin: Boolean, isBind: Boolean) {
        ProviderConstant.gpLoginManager?.login()
    }

    override fun googleLogin(isLogin: Boolean, isBind: Boolean) {
        ProviderConstant.googleLoginManager?.login()
    }

    override fun fbLogin(isLogin: Boolean, isBind: Boolean) {
        ProviderConstant.fbLoginManager?.login()
    }

    override fun xLogin(isLogin: Boolean, isBind: Boolean) {
        ProviderConstant.xLoginManager?.login()
    }

    override fun lineLogin(isLogin: Boolean, isBind: Boolean) {
        ProviderConstant.lineLoginManager?.login()
    }

    override fun wxLogin(isLogin: Boolean, isBind: Boolean) {
        ProviderConstant.wxLoginManager?.login()
    }
}
