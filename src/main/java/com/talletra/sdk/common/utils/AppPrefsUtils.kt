/*
 * The core's prefs store is the SDK's own (com.obrelin.base.utils.AppPrefsUtils), reached in the
 * core's form getInstance()/init(activity).
 */
package com.talletra.sdk.common.utils

import android.app.Activity
import com.obrelin.base.common.BaseConstance

typealias AppPrefsUtils = com.obrelin.base.utils.AppPrefsUtils

fun AppPrefsUtils.getInstance(): AppPrefsUtils = this

/** The store opens through the SDK's activity; the core's activity serves until the SDK sets one. */
fun AppPrefsUtils.init(activity: Activity?) {
    if (BaseConstance.activity == null) BaseConstance.activity = activity
}
