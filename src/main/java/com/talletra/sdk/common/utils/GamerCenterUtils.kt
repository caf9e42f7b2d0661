/*
 * The core reports through the SDK's reporter (com.obrelin.base.utils.GamerCenterUtils), reached in
 * the core's form getInstance()/init/reportError with channel and action.
 */
package com.talletra.sdk.common.utils

import android.app.Activity

typealias GamerCenterUtils = com.obrelin.base.utils.GamerCenterUtils

fun GamerCenterUtils.getInstance(): GamerCenterUtils = this

fun GamerCenterUtils.init(activity: Activity?, isTest: Boolean) {
    reportCustom("channel_init", if (isTest) "test" else "formal", "package", activity?.packageName)
}

/** type: 3 init/share, 4 login/logout, 5 pay. */
fun GamerCenterUtils.reportError(
    flag: Boolean, type: Int, channel: String, action: String, code: Int?, message: String?, data: Any?, extra: Any?
) {
    val params = hashMapOf("channel" to channel, "action" to action)
    extra?.let { params["extra"] = it.toString() }
    reportError(flag, type, code, message, data?.toString(), params)
}
