/*
 * The channel core's shared state: app, session and play-time values written by the union server
 * handlers, and loaders of the optional analytics and union-pay modules.
 */
package com.talletra.sdk.common.ex

import android.util.Log
import com.talletra.sdk.common.callback.LYAdjustCallBack
import com.talletra.sdk.common.callback.LYAppsFlyerCallBack
import com.talletra.sdk.common.callback.LYFacebookCallBack
import com.talletra.sdk.common.callback.LYFirebaseCallBack
import com.talletra.sdk.common.callback.LYPayCallBack
import com.talletra.sdk.common.callback.LYSingularCallBack
import com.talletra.sdk.common.middle.EnvironmentEnum

var appId: String? = null
var packId: String? = null

/** Union session, from union login or appRegister. */
var session: String? = null
var openId: String? = null

/** Game-time JSON of union login: remain, serverTime, isHoliday, interval, banStart, banEnd. */
var gameTime: String? = null

/** Seconds of play left. */
var remain: Int? = null
var serverTime: Int? = null

/** Seconds between two timer ticks. */
var interval: Int? = null

/** Remaining seconds at which the time-left warning shows. */
var tips: Int? = null

/** The time-left warning shows once per login. */
var isShowTimeDialog: Boolean = false

/** 0 = no play-time limit for this account. */
var durationLimitLevel: Int? = null
var WX_APP_ID: String? = null
var verifyLimitLevel: Int? = null

/** 2 = real-name check before pay. */
var verifyMode: Int? = null
var isVerify: Boolean = false

/** Base URL of the H5 pay page, from SDK activation. */
var wpDomain: String? = null
var FORMAL: EnvironmentEnum = EnvironmentEnum.SHANG_HAI
var TEST_ENVIRONMENT: Boolean = false

/** Union server base URL (ends with '/'); read from the app's server_config.properties at init. */
var unionUrl: String? = null

/** Where the union server is told of a paid channel order. */
val PAY_SUCCESS_CHANNEL_NOTIFY_URL: String
    get() = "${unionUrl ?: ""}union/pay/notify"

private fun <T> loadManager(className: String, type: Class<T>): T? {
    return try {
        type.cast(Class.forName(className).getDeclaredConstructor().newInstance())
    } catch (e: ClassNotFoundException) {
        null
    } catch (e: Exception) {
        Log.e("CHANNEL_TAG", "load $className failed", e)
        null
    }
}

fun loadPayManager(): LYPayCallBack? =
    loadManager("com.talletra.sdk.pay.UnionPayManager", LYPayCallBack::class.java)

fun loadAdjustManager(): LYAdjustCallBack? =
    loadManager("com.talletra.sdk.adjust.AdjustManager", LYAdjustCallBack::class.java)

fun loadAppsFlyerManager(): LYAppsFlyerCallBack? =
    loadManager("com.talletra.sdk.appsflyer.AppsFlyerManager", LYAppsFlyerCallBack::class.java)

fun loadFirebaseManager(): LYFirebaseCallBack? =
    loadManager("com.talletra.sdk.firebase.FirebaseManager", LYFirebaseCallBack::class.java)

fun loadFacebookManager(): LYFacebookCallBack? =
    loadManager("com.talletra.sdk.facebook.FacebookManager", LYFacebookCallBack::class.java)

fun loadSingularManager(): LYSingularCallBack? =
    loadManager("com.talletra.sdk.singular.SingularManager", LYSingularCallBack::class.java)
