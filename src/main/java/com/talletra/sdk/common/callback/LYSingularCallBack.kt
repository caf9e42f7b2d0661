/*
 * Hooks an optional Singular module supplies.
 */
package com.talletra.sdk.common.callback

import android.content.Context
import android.content.Intent

interface LYSingularCallBack {
    /**
     * The shape of params is left to the module.
     */
    fun init(context: Context, params: Any?)
    fun reportCustomEvent(eventName: String?, params: Any?)
    /**
     * Named extension call that can return a value, possibly null.
     */
    fun singularExtension(funcName: String?, params: Any?, extensionMap: Any?): Any?
    fun onNewIntent(intent: Intent?)
}
