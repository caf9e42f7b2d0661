/*
 * Process-wide SDK session and configuration state. Members are plain static fields, with getX()
 * functions beside those that callers also reach in function form.
 */
package com.obrelin.base.common

import android.app.Activity
import com.obrelin.base.bean.RespModel
import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.base.config.UserType

object BaseConstance {

    const val SDK_VERSION = "1.0.0"

    /** Host activity every SDK screen and store goes through (set by the SDK's init). */
    @JvmField
    var activity: Activity? = null

    @JvmField
    var appId: String? = null

    /** SDK configuration answered by the server at init. */
    @JvmField
    var respModel: RespModel? = null

    /** True once init has finished; login history is read only then. */
    @JvmField
    var isInitSuccess: Boolean = false

    @JvmField
    var user_app_token: String = ""

    @JvmField
    var user_app_session: String = ""

    @JvmField
    var review_token_app: String? = null

    @JvmField
    var sid: String = ""

    @JvmField
    var userInfo: UserDetailInfo? = null

    @JvmField
    var userType: UserType? = null

    /** Login type of the current account (0-4 = account types). */
    @JvmField
    var user_login_type: Int = 0

    /** Server time minus device time, ms. */
    @JvmField
    var offsetTime: Long = 0

    @JvmField
    var isExchangeUser: Boolean = false

    @JvmField
    var isChangePwd: Boolean = false

    /** SDK theme style id in use; 0 until one is applied. */
    @JvmField
    var theme: Int = 0

    @JvmField
    var themeType: ThemeType = ThemeType.White

    @JvmField
    var currentLanguage: LanguageType = LanguageType.CHINESE

    /** Whether SDK screens apply currentLanguage to the resources before inflating. */
    @JvmField
    var isSetLanguage: Boolean = false

    @JvmField
    var loggerManager: DSLoggerCallBack? = null

    private var bind = false
    private var transferId: String? = null
    private var transferCode: String? = null
    private var backKey = true
    private var loginSuccess = false

    @JvmStatic
    fun getActivity(): Activity? = activity

    @JvmStatic
    fun getAppId(): String? = appId

    @JvmStatic
    fun getRespModel(): RespModel? = respModel

    @JvmStatic
    fun getUserInfo(): UserDetailInfo? = userInfo

    @JvmStatic
    fun getLoggerManager(): DSLoggerCallBack? = loggerManager

    @JvmStatic
    fun getCurrentLanguage(): LanguageType = currentLanguage

    /** Whether the current account has a bound account. */
    @JvmStatic
    fun isBind(): Boolean = bind

    @JvmStatic
    fun setBind(bind: Boolean) {
        this.bind = bind
    }

    @JvmStatic
    fun getTransferId(): String? = transferId

    @JvmStatic
    fun setTransferId(id: String) {
        transferId = id
    }

    @JvmStatic
    fun getTransferCode(): String? = transferCode

    @JvmStatic
    fun setTransferCode(code: String) {
        transferCode = code
    }

    /** Host flag: whether the Back key acts on SDK dialogs. */
    @JvmStatic
    fun isBackKey(): Boolean = backKey

    @JvmStatic
    fun setBackKey(enable: Boolean) {
        backKey = enable
    }

    /** True from a completed login until logout. */
    @JvmStatic
    fun isLoginSuccess(): Boolean = loginSuccess

    @JvmStatic
    fun setLoginSuccess(success: Boolean) {
        loginSuccess = success
    }
}
