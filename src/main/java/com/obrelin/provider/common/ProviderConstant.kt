/*
 * Holds the SDK's shared settings: the server base URL, agreement page addresses, numeric result
 * codes, and the login provider objects. The base URL follows the isQA flag. Each login provider
 * has two nullable fields: an Interface field and a CallBack field. initConfig resolves the theme
 * and fills every CallBack field from its load function. Until initConfig runs, the CallBack
 * fields stay null.
 */
package com.obrelin.provider.common

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.ThemeType
import com.obrelin.provider.common.call.DSFbLoginCallBack
import com.obrelin.provider.common.call.DSFbLoginInterface
import com.obrelin.provider.common.call.DSGPLoginCallBack
import com.obrelin.provider.common.call.DSGPLoginInterface
import com.obrelin.provider.common.call.DSGoogleLoginCallBack
import com.obrelin.provider.common.call.DSGoogleLoginInterface
import com.obrelin.provider.common.call.DSLineLoginCallBack
import com.obrelin.provider.common.call.DSLineLoginInterface
import com.obrelin.provider.common.call.DSPhoneLoginCallBack
import com.obrelin.provider.common.call.DSPhoneLoginInterface
import com.obrelin.provider.common.call.DSWXLoginCallBack
import com.obrelin.provider.common.call.DSWXLoginInterface
import com.obrelin.provider.common.call.DSXLoginCallBack
import com.obrelin.provider.common.call.DSXLoginInterface
import com.obrelin.provider.common.call.LYCenterCallBack
import com.obrelin.provider.common.call.LyInnerCallBack
import com.obrelin.resource.ServerConfig
import kotlin.properties.Delegates

object ProviderConstant {

    /**
     * Starts at the release server and is rewritten by the isQA observer on every assignment to
     * isQA. Setting isQA after a manual change to BASE_URL overwrites that change.
     */
    var BASE_URL: String = ServerConfig.releaseURL

    /**
     * 是否是QA环境
     */
    var isQA by Delegates.observable(false) { _, _, newValue ->
        BASE_URL = if (newValue) ServerConfig.qaURL else ServerConfig.releaseURL
    }

    /**
     * One agreement page for each language variant; the privacy page at USER_AGREEMENT_PRIVATE is
     * separate and has no language variants.
     */
    const val USER_AGREEMENT_ZH = "https://www.publisher.example/Index/gameContract.html"
    const val USER_AGREEMENT_TW = "https://www.publisher.example/Index/gameContract_tw.html"
    const val USER_AGREEMENT_EN = "https://www.publisher.example/Index/gameContract_en.html"
    const val USER_AGREEMENT_JP = "https://www.publisher.example/Index/gameContract_japan.html"
    const val USER_AGREEMENT_PRIVATE = "https://account.example/privacy"


    /**
     * Result code the SDK treats as success; every other code below reports a specific failure or
     * state.
     */
    const val SDK_CODE_SUCCESS = 200

    const val ERRNO_TIME = 109

    /**
     * Server error numbers come in pairs: an "error" code, then its "expired" code one higher. For
     * example, session is 303/304, code is 307/308, and token is 309/310.
     */
    const val ERRNO_SESSION_ERROR = 303

    const val ERRNO_SESSION_EXPIRED = 304

    const val ERRNO_CODE_ERROR = 307

    const val ERRNO_CODE_EXPIRED = 308

    const val ERRNO_TOKEN_ERROR = 309

    const val ERRNO_TOKEN_EXPIRED = 310

    const val ERROR_PASSWORD_DEFAULT = 1103
    /**
     * normal login
     */
    //no network
    const val LOGIN_FAILED_NET = 1000

    //server error
    const val LOGIN_FAILED_SERVER = 1001

    //cancel
    const val LOGIN_FAILED_CANCEL = 1002

    //guest register failed
    const val LOGIN_FAILED_GUEST_REGISTER = 1003
    //guest login failed
    const val LOGIN_FAILED_GUEST_LOGIN = 1004
    //guest upgrade failed
    const val LOGIN_FAILED_GUEST_UPGRADE = 1005
    //is guest
    const val LOGIN_FAILED_GUEST = 1006

    /**
     * Initialization failures are numbered 1007 and 1008, after the network, server, cancel and
     * guest failures 1000 through 1006.
     */
    const val LOGIN_FAILED_INIT_SO = 1007

    const val LOGIN_FAILED_INIT_CONFIG = 1008


    const val LOGIN_FAILED_CHILD = 1009

    const val LOGIN_FAILED_TOKEN = 1010

    const val LOGIN_FAILED_SESSION = 1011

    /**
     * Each third-party provider has its own login-failure code, running from 1012 (X) through 1017
     * (WX).
     */
    const val LOGIN_FAILED_X_LOGIN = 1012

    const val LOGIN_FAILED_LINE_LOGIN = 1013

    const val LOGIN_FAILED_GOOGLE_LOGIN = 1014
    const val LOGIN_FAILED_FACEBOOK_LOGIN = 1015

    const val LOGIN_FAILED_GP_LOGIN = 1016


    const val LOGIN_FAILED_WX_LOGIN = 1017
    /**
     * phone normal login
     */
    const val PHONE_LOGIN_LOGIN_TYPE = 1301
    /**
     * Codes in the 1300 range name the login routes; most are provider token logins.
     */
    const val PHONE_LOGIN_HISTORY_LOGIN = 1302
    const val PHONE_LOGIN_TOKEN_LOGIN = 1303
    const val LINE_LOGIN_TOKEN_LOGIN = 1304
    const val X_LOGIN_TOKEN_LOGIN = 1305
    const val GOOGLE_LOGIN_TOKEN_LOGIN = 1306
    const val FB_LOGIN_TOKEN_LOGIN = 1307
    const val PHONE_LOGIN_OTHER_LOGIN = 1308
    const val GP_LOGIN_TOKEN_LOGIN = 1308
    const val WX_LOGIN_TOKEN_LOGIN = 1309
    /**
     * logout
     */
    const val LOGOUT_1200 = 1200

    /**
     * Logout reasons run from 1200 to 1205; the guest, child and token reasons have their own
     * codes.
     */
    const val LOGOUT_GUEST_1201 = 1201
    const val LOGOUT_CHILD_1202 = 1202

    const val LOGOUT_TOKEN_1203 = 1203

    const val LOGOUT_1204 = 1204

    const val LOGOUT_1205 = 1205





    /**
     * center user callback observer
     */

    var innerCallBack: LyInnerCallBack? = null

    @JvmName("innerCallBackFn") fun getInnerCallBack(): LyInnerCallBack? = innerCallBack


    /**
     * 获取center callback
     */
    var centerManager: LYCenterCallBack? = null

    /**
     * 获取手机号登录和邮箱登录
     */
    var phoneLoginInterface: DSPhoneLoginInterface? = null
    /**
     * initConfig assigns only the CallBack half of each provider pair; the Interface half is not
     * set anywhere in this object.
     */
    var phoneLoginManager: DSPhoneLoginCallBack? = null

    /**
     * 获取line 登录Holder
     */
    var lineLoginInterface: DSLineLoginInterface? = null
    var lineLoginManager: DSLineLoginCallBack? = null

    /**
     * 获取 x 登录holder
     */
    var xLoginInterface: DSXLoginInterface? = null
    var xLoginManager: DSXLoginCallBack? = null

    /**
     * wechat
     */
    var wxLoginInterface: DSWXLoginInterface? = null
    var wxLoginManager: DSWXLoginCallBack? = null

    /**
     * 获取 google 登录holder
     */
    var googleLoginInterface: DSGoogleLoginInterface? = null
    var googleLoginManager: DSGoogleLoginCallBack? = null

    /**
     * 获取 fb 登录 holder
     */
    var fbLoginInterface: DSFbLoginInterface? = null
    var fbLoginManager: DSFbLoginCallBack? = null

    /**
     * 获取 gp 登录 holder
     */
    var gpLoginInterface: DSGPLoginInterface? = null
    var gpLoginManager: DSGPLoginCallBack? = null

    /**
     * Resolves BaseConstance.theme before loading the managers, so BaseConstance.themeType must
     * already be set when this is called. Each call reassigns every CallBack field with a fresh
     * loader result and replaces any earlier value.
     */
    fun initConfig() {
        // Only ThemeType.Dark selects the dark theme; every other theme type falls through to
        // themeWhite.
        BaseConstance.theme = when(BaseConstance.themeType) {
            ThemeType.Dark -> {
                ServerConfig.themeDark
            }
            else -> {
                ServerConfig.themeWhite
            }
        }

        // The user center manager is loaded first; the login provider managers follow one by one.
        centerManager = loadUserCenter()

        phoneLoginManager = loadPhoneLoginAuth()

        lineLoginManager =loadLineLoginAuth()

        xLoginManager = loadXLoginAuth()

        googleLoginManager = loadGoogleLoginAuth()

        fbLoginManager = loadFbLoginAuth()

        gpLoginManager = loadGPLoginAuth()

        wxLoginManager = loadWXLoginAuth()
    }


}
