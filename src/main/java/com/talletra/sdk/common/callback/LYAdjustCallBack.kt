/*
 * Hooks an optional Adjust module supplies.
 */
package com.talletra.sdk.common.callback

import android.app.Activity
import android.content.Context

interface LYAdjustCallBack {
    fun init(context: Context, params: Any?)
    fun reportCustomEvent(eventName: String?, params: Any?)
    /**
     * Named extension call with loose params; unlike the AppsFlyer and Firebase versions, this one
     * returns a value, possibly null.
     */
    fun adjustExtension(funcName: String?, params: Any?, extensionMap: Any?): Any?
    fun onActivityPaused(activity: Activity)
    fun onActivityResumed(activity: Activity)
}
