/*
 * Hooks an optional Firebase module supplies.
 */
package com.talletra.sdk.common.callback

import android.content.Context

interface LYFirebaseCallBack {
    fun init(context: Context, params: Any?)
    fun reportCustomEvent(eventName: String?, params: Any?)
    /**
     * Named extension dispatched by funcName, with free-form params and an extension map, and no
     * return value.
     */
    fun firebaseExtension(funcName: String?, params: Any?, extensionMap: Any?)
}
