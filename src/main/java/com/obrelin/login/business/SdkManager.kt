/*
 * The login SDK's public facade, driven by the channel (LaiGuChannelImpl): environment, theme and
 * language switches, init against the SDK server, the host callbacks, login, logout, exit and the
 * activity lifecycle.
 */
package com.obrelin.login.business

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.PlayTimeManager
import com.obrelin.login.business.common.SessionManager
import com.obrelin.login.business.login.handleInitFail
import com.obrelin.login.business.login.onRespModel
import com.obrelin.login.business.login.showLocalServiceError
import com.obrelin.login.business.net.LoginApi
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.loadLoggerManager
import kotlinx.coroutines.cancelChildren

/**
 * The singleton is created lazily on the first getInstance call.
 */
class SdkManager private constructor() : SdkManagerApi() {

    companion object {
        private val shared by lazy { SdkManager() }

        fun getInstance(): SdkManager = shared
    }

    fun isQA(flag: Boolean) {
        ProviderConstant.isQA = flag
    }

    fun isShowLog(flag: Boolean) {
        // Any flag other than true sets the logger to null, which turns off the showLoggerI calls
        // made through ?.
        BaseConstance.loggerManager = if (flag) loadLoggerManager() else null
    }

    /**
     * Ids are stored before initConfig, and this object is registered as every provider callback.
     * initEnded is reset so that login calls made before the reply are queued as pending.
     * loginCode -2 means the state is checked with the server.
     */
    fun init(activity: Activity?, appId: String, packKey: String) {
        BaseConstance.activity = activity
        BaseConstance.appId = appId
        this.appId = appId
        this.packKey = packKey
        ProviderConstant.initConfig()
        ProviderConstant.innerCallBack = this
        ProviderConstant.phoneLoginInterface = this
        ProviderConstant.gpLoginInterface = this
        ProviderConstant.googleLoginInterface = this
        ProviderConstant.fbLoginInterface = this
        ProviderConstant.xLoginInterface = this
        ProviderConstant.lineLoginInterface = this
        ProviderConstant.wxLoginInterface = this
        initEnded = false
        LoginState.loginCode = -2
        // Init runs on the coroutine scope, and init returns at once.
        scope.lyLaunch { requestInit() }
    }

    /** Key, server time, then config; the config reply ends init. */
    private suspend fun requestInit() {
        val api = LoginApi.getInstance()
        val keys = api.getKeys()
        // When the key request fails, init ends here; the server time and config requests are
        // skipped.
        if (keys is ApiFailedResponse) {
            initEnded = true
            handleInitFail()
            return
        }
        // A missing time reply does nothing, and config is still requested.
        syncServerTime()
        val config = api.getConfig()
        // initEnded is set before the reply is examined, so any later login call starts at once.
        initEnded = true
        if (config is ApiFailedResponse) {
            val code = config.code ?: -1002
            // -1002 to -1000 are transport codes, for example -1001 for a timeout, and they go to
            // handleInitFail. A server errno such as 500 sets loginCode -1 and tells the host. It
            // also shows the error and drops any pending login, because consumePendingLogin skips
            // it when loginCode is -1.
            if (code in -1002..-1000) {
                handleInitFail()
            } else {
                LoginState.loginCode = -1
                CallBack.sdkCallback?.initFail(code, config.message)
                showLocalServiceError(code, config.message ?: "")
                consumePendingLogin()
            }
            return
        }
        // The success flag is set before the config data is handed to onRespModel.
        BaseConstance.isInitSuccess = true
        config.data?.let { onRespModel(it, 0, null) }
    }

    /**
     * appId is empty until init, so a theme set before init only stores the type.
     */
    fun setSDKTheme(type: ThemeType) {
        BaseConstance.themeType = type
        // The channel sets the theme after init: load the providers again under it
        if (appId.isNotEmpty()) ProviderConstant.initConfig()
    }

    fun setLanguage(type: LanguageType) {
        // The language is stored so that onApplicationChanged can apply it again later.
        BaseConstance.currentLanguage = type
        LanguageUtils.setSDKLanguage(BaseConstance.activity, type)
    }

    fun setCallback(block: SdkCallbackDsl.() -> Unit) {
        // Replaces any earlier callback set as a whole; events whose blocks are not given are
        // ignored.
        CallBack.sdkCallback = SdkCallbackDsl().apply(block)
    }

    fun login() {
        // Before init ends, this only marks a login as pending.
        requestLogin()
    }

    /**
     * Clears the local token, session and user, and stops play-time and session reporting. Only
     * then does it tell the host, with code 1200.
     */
    fun logout() {
        BaseConstance.user_app_token = ""
        BaseConstance.user_app_session = ""
        BaseConstance.userInfo = null
        BaseConstance.setLoginSuccess(false)
        PlayTimeManager.stop()
        SessionManager.stopReportLogin()
        CallBack.sdkCallback?.logout(ProviderConstant.LOGOUT_1200)
    }

    fun exit() {
        // Only tells the host, with code 1205; the session state is left as it is.
        CallBack.sdkCallback?.logout(ProviderConstant.LOGOUT_1205)
    }

    /**
     * Each provider is null-safe, so providers that were never loaded are skipped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ProviderConstant.googleLoginManager?.onActivityResult(requestCode, resultCode, data)
        ProviderConstant.fbLoginManager?.onActivityResult(requestCode, resultCode, data)
        ProviderConstant.gpLoginManager?.onActivityResult(requestCode, resultCode, data)
        ProviderConstant.lineLoginManager?.onActivityResult(requestCode, resultCode, data)
        ProviderConstant.xLoginManager?.onActivityResult(requestCode, resultCode, data)
    }

    fun onNewIntent(intent: Intent?) {
        ProviderConstant.wxLoginManager?.onNewIntent(intent)
        ProviderConstant.lineLoginManager?.onNewIntent(intent)
    }

    fun onDestroy() {
        PlayTimeManager.stop()
        SessionManager.stopReportLogin()
        // Cancels the running requests but keeps the scope, so a later init can launch again.
        scope.coroutineContext.cancelChildren()
    }

    fun onApplicationChanged(configuration: Configuration) {
        // Applies the stored language again to the current activity.
        LanguageUtils.setSDKLanguage(BaseConstance.activity, BaseConstance.currentLanguage)
    }
}
