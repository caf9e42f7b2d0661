/*
 * Declares the Facebook hooks a channel implementation supplies: setup, custom event reporting, a
 * named extension call with loosely typed params, and forwarding of activity resume, pause and
 * results.
 */
package com.talletra.sdk.common.callback

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Facebook扩展方法
 *
 */
interface LYFacebookCallBack {
    fun init(context: Context,params: Any?)
    fun reportCustomEvent(eventName: String?,params: Any?)
    fun facebookExtension(funcName: String?, params: Any?,extensionMap: Any?)
    fun onActivityResumed(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun onActivityResult(requestCode: Int, resultCode: Int,data: Intent?)
}
