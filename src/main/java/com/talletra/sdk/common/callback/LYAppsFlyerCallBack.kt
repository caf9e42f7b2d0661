/*
 * Hooks an optional AppsFlyer module supplies.
 */
package com.talletra.sdk.common.callback

import android.content.Context

interface LYAppsFlyerCallBack {
    fun init(context: Context, params: Any?)
    fun reportCustomEvent(eventName: String?, params: Any?)
    /**
     * Named extension call that returns nothing, unlike the Adjust and Singular versions.
     */
    fun appsFlyerExtension(funcName: String?, params: Any?, extensionMap: Any?)
}
