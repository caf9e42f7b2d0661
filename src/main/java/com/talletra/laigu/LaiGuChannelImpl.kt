/*
 * Bridges a channel SDK to the common channel middleware. init reads the initParams map into the
 * private fields and configures SdkManager: debug mode, app id, theme, language and back key. It
 * then maps SdkManager's login, logout and pay events onto loginCallback and userCallback, and
 * reports init success. After that, login, logout, pay and channelOperation hand off to
 * SdkManager, DSPayManager, DSCenterManager or Watermark. pay needs backgroundParams to hold the
 * server's order JSON and payParams to be a map.
 */
package com.talletra.laigu

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import com.talletra.sdk.common.business.LifeCoreBusiness
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.ex.PAY_SUCCESS_CHANNEL_NOTIFY_URL
import com.talletra.sdk.common.ex.appId as channelAppId
import com.talletra.sdk.common.extension.AbstractCoreBusinessMiddleware
import com.talletra.sdk.common.extension.ChannelOperationMiddleware
import com.talletra.sdk.common.extension.CoreBusinessMiddleware
import com.talletra.sdk.common.extension.LanguageChangeListener
import com.talletra.sdk.common.extension.OnConfigurationChangedMiddleware
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.utils.isBoolean
import com.talletra.sdk.common.utils.isEnum
import com.talletra.sdk.common.utils.isInt
import com.talletra.sdk.common.utils.isNotNull
import com.talletra.sdk.common.utils.isString
import com.talletra.sdk.common.utils.mainThreadDispatch
import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.Watermark
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.login.business.SdkManager
import com.obrelin.model.center.DSCenterManager
import com.obrelin.pay.DSPayManager
import com.obrelin.provider.common.ProviderConstant
import org.json.JSONObject

class LaiGuChannelImpl : AbstractCoreBusinessMiddleware(), LifeCoreBusiness, CoreBusinessMiddleware, ChannelOperationMiddleware, OnConfigurationChangedMiddleware, LanguageChangeListener {
    /**
     * Set only from LY_DEBUG in init; it drives SdkManager's QA and log switches and the init
     * debug log.
     */
    private var isDebug = false
    private var isDarkTheme = false
    private var backKey = false
    private var appId: String? = null
    /**
     * Stays "0" when LAI_GU_PACK_KEY is missing or not a string; passed to SdkManager.init with
     * the app id.
     */
    private var packKey: String = "0"
    /**
     * Starts as the Chinese label, so init picks Chinese when LY_LANGUAGE_TYPE is absent.
     */
    private var language: String = ChannelConfig.LY_CHINESE.language()

    /** DSChannelManager.setLanguage: the SDK's screens follow; SYSTEM, which it has no name for, leaves them. */
    override fun languageChange(language: LanguageEnum) {
        LanguageType.values().firstOrNull { it.name == language.name }?.let { SdkManager.getInstance().setLanguage(it) }
    }

    override fun channelExit() {
        // The SDK exit call is posted through mainThreadDispatch with the current activity.
        mainThreadDispatch(activity) {
            SdkManager.getInstance().exit()
        }
    }

    /**
     * The result is always an empty string. Operations that fail isEnum or match no case are
     * ignored, and params is used only by the watermark case.
     */
    override fun channelOperation(operation: Any, params: Any?): String {
        operation.isEnum {
            when (it) {
                ChannelFun.LY_SHOW_USER_CENTER -> {
                    showUserCenter()
                }

                ChannelFun.LY_BIND_EMAIL -> {
                    showBind()
                }

                ChannelFun.LY_SHOW_WATER_MARK -> {
                    showWaterMark(params)
                }

                else -> {}
            }
        }
        return ""
    }

    override fun config(configuration: Configuration) {
        SdkManager.getInstance().onApplicationChanged(configuration)
    }

    /**
     * If initParams is not a Map, every field keeps its default. SdkManager.init is then skipped
     * because appId stays null, but theme, language and callbacks are still set.
     */
    override fun init() {
        initParams.let {
            if (it is Map<*, *>) {
                // Unlike the optional keys below, which `?.` skips when absent, LY_APP_ID is
                // always passed through isNotNull before its string check.
                it["LY_APP_ID"].isNotNull(
                    "LY_APP_ID"
                ) {
                    it.isString("LY_APP_ID") {
                        this.appId = it
                    }
                }
                it["LY_LANGUAGE_TYPE"]?.isString(
                    "LY_LANGUAGE_TYPE"
                ) {
                    this.language = it
                }
                it["LY_DEBUG"]?.isBoolean("LY_DEBUG") {
                    this.isDebug = it
                }
                it["LY_THEME_DARK"]?.isBoolean("LY_THEME_DARK") {
                    this.isDarkTheme = it
                }
                it["LY_BACK_KEY"]?.isBoolean("LY_BACK_KEY") {
                    this.backKey = it
                }
                it["LAI_GU_PACK_KEY"]?.isString("LAI_GU_PACK_KEY") {
                    this.packKey = it
                }
            }
        }
        // Both switches take the same LY_DEBUG value and are set before SdkManager.init runs.
        SdkManager.getInstance().isQA(this.isDebug)
        SdkManager.getInstance().isShowLog(this.isDebug)
        // A null appId skips SdkManager.init, but the remaining setup and the success callbacks
        // still run.
        appId?.let {
            SdkManager.getInstance().init(activity, it, packKey)
        }
        if (this.isDarkTheme) {
            SdkManager.getInstance().setSDKTheme(ThemeType.Dark)
        } else {
            SdkManager.getInstance().setSDKTheme(ThemeType.White)
        }
        // The value is compared with each ChannelConfig label in turn. For example, the LY_ENGLISH
        // label gives ENGLISH, while any unmatched string gives CHINESE.
        language.also {
            if (it == ChannelConfig.LY_CHINESE.language()) {
                SdkManager.getInstance().setLanguage(LanguageType.CHINESE)
            } else if (it == ChannelConfig.LY_ENGLISH.language()) {
                SdkManager.getInstance().setLanguage(LanguageType.ENGLISH)
            } else if (it == ChannelConfig.LY_JAPANESE.language()) {
                SdkManager.getInstance().setLanguage(LanguageType.JAPANESE)
            } else if (it == ChannelConfig.LY_TRADITIONAL_CHINESE.language()) {
                SdkManager.getInstance().setLanguage(LanguageType.TRADITIONAL_CHINESE)
            } else {
                SdkManager.getInstance().setLanguage(LanguageType.CHINESE)
            }
        }
        BaseConstance.setBackKey(this.backKey)
        SdkManager.getInstance().setCallback {
            // Error code 1002 becomes loginCancel; every other code goes to loginFail with its
            // message.
            loginFail { code, message ->
                // 1002 means the user cancelled the login
                if (code == ProviderConstant.LOGIN_FAILED_CANCEL) {
                    loginCallback?.loginCancel()
                } else {
                    loginCallback?.loginFail(code, message)
                }
            }
            // The session is wrapped in a JSON object with the channel name. A null session gives
            // {"session":""}.
            loginSuccess { _, session ->
                val jsonObject = JSONObject()
                jsonObject.put("session", session ?: "")
                loginCallback?.loginSucceed(LaiGuChannelType.LAIGU.channelName(), jsonObject.toString(), null)
                DSCenterManager.getInstance().showFloatLogo()
            }
            // Code 1205 goes to userCallback.exit; any other code is reported as a COMMAND logout
            // and ends the core's login state.
            logout { code ->
                // 1205 asks the game to exit instead of logging out
                if (code == ProviderConstant.LOGOUT_1205) {
                    userCallback?.exit()
                } else {
                    DSCenterManager.getInstance().hideFloatLogo()
                    userCallback?.logoutSucceed(LyType.COMMAND)
                    LoginCore.instance.clearLoginState()
                }
            }
            // No payment details are forwarded, so paySuccess always gets null.
            paySuccess {
                userCallback?.paySuccess(null)
            }
            payCancel {
                userCallback?.payCancel()
            }
            payFail { code, message ->
                userCallback?.payFail(code, message)
            }
        }

        // In debug mode this only logs whether initCallback was set; the succeed call below
        // tolerates null either way.
        if (isDebug) {
            if (initCallback == null) {
                Log.d("CHANNEL_TAG", "初始化回调为空")
            } else {
                Log.d("CHANNEL_TAG", "初始化回调不为空")
            }
        }
        // Success is reported to both callbacks even when SdkManager.init was skipped.
        initCallback?.succeed()
        userCallback?.initSucceed()
    }

    override fun login() {
        SdkManager.getInstance().login()
    }

    override fun logout() {
        SdkManager.getInstance().logout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun onDestroy() {
        SdkManager.getInstance().onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        SdkManager.getInstance().onNewIntent(intent)
    }

    override fun onPause() {

    }

    override fun onRestart() {

    }

    override fun onResume() {

    }

    override fun onStart() {
    }

    override fun onStop() {

    }

    /**
     * Runs only when backgroundParams passes isString, whose argument is a label for that check.
     * The order string is parsed as JSON, and payParams fields are copied into the Bundle, with an
     * empty string for any missing key.
     */
    override fun pay() {
        backgroundParams?.isString("来古渠道创建订单回调错误") {
            val bundle = Bundle()
            val json = JSONObject(it)
            // optString returns an empty string for a missing key, so the app_order_id fallback
            // rarely applies.
            val unionOrderId = json.optString("unionOrderId")
            val preOrderSign = json.optJSONObject("preOrderSign")
            // notifyUrl is null only when preOrderSign itself is missing. If preOrderSign exists
            // without notify_url, optString yields an empty string, which is sent as is.
            var notifyUrl = preOrderSign?.optString("notify_url")
            bundle.putString("amount", (payParams as Map<*, *>)["CHANNEL_AMOUNT"]?.toString() ?: "")
            bundle.putString("app_username", (payParams as Map<*, *>)["LY_APP_USER_NAME"]?.toString() ?: "")
            bundle.putString("app_uid", (payParams as Map<*, *>)["LY_APP_UID"]?.toString() ?: "")
            bundle.putString("product_name", (payParams as Map<*, *>)["CHANNEL_PRODUCT_NAME"]?.toString() ?: "")
            bundle.putString("product_id", (payParams as Map<*, *>)["CHANNEL_PRODUCT_ID"]?.toString() ?: "")
            bundle.putString("app_order_id", unionOrderId ?: "")
            if (notifyUrl == null) {
                // The fallback URL is built as PAY_SUCCESS_CHANNEL_NOTIFY_URL/<channel
                // name>/<channelAppId>, with an empty last segment when channelAppId is null.
                notifyUrl = "$PAY_SUCCESS_CHANNEL_NOTIFY_URL/${LaiGuChannelType.LAIGU.channelName()}/${channelAppId ?: ""}"
            }
            bundle.putString("notify_uri", notifyUrl)
            (payParams as Map<*, *>)["LY_PAY_SAND_BOX"]?.let {
                DSPayManager.getInstance().setSandBox(it.toString() == "1")
            }
            DSPayManager.getInstance().openPay(bundle)
        }
    }

    override fun reportUserInfo(params: Any?) {

    }

    private fun showUserCenter() {
        DSCenterManager.getInstance().showUserCenter()
    }

    /**
     * checkBindEmail(true) reports whether an email is bound. If bound, LY_GET_BIND_RESULT is sent
     * with code "0" and an empty msg. Otherwise the bind screen opens and its result is sent with
     * code "1" as msg.
     */
    private fun showBind() {
        DSCenterManager.getInstance().checkBindEmail(true) {
            if (it) {
                userCallback?.channelOperationCallback("LY_GET_BIND_RESULT", Gson().toJson(mapOf("code" to "0", "msg" to "")))
            } else {
                DSCenterManager.getInstance().showBindEmail { result ->
                    userCallback?.channelOperationCallback("LY_GET_BIND_RESULT", Gson().toJson(mapOf("code" to "1", "msg" to result)))
                }
            }
        }
    }

    /**
     * Does nothing unless params is a Map. Font size and colour are both optional, and each is
     * applied only when it passes its type check.
     */
    private fun showWaterMark(map: Any?) {
        var textSize: Int? = null
        var textColor: String? = null
        if (map is Map<*, *>) {
            map["LY_WATER_MARK_FONT_SIZE"].isNotNull("LY_WATER_MARK_FONT_SIZE") {
                it.isInt("LY_WATER_MARK_FONT_SIZE") {
                    textSize = it
                }
            }
            map["LY_WATER_MARK_COLOR"].isNotNull("LY_WATER_MARK_COLOR") {
                it.isString("LY_WATER_MARK_COLOR") {
                    textColor = it
                }
            }
            textColor?.let {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
                // the colour must use a form it accepts, such as "#RRGGBB".
                Watermark.getInstance().setTextColor(Color.parseColor(it))
            }
            textSize?.let {
                Watermark.getInstance().setTextSize(it)
            }
            // The watermark is shown even when neither key was given, using Watermark's existing
            // text settings.
            Watermark.getInstance().show(activity)
        }
    }
}
