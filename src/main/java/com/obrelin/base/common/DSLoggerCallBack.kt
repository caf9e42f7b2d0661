package com.obrelin.base.common

import android.content.Context

/** Optional SDK logger module (loaded by name). */
interface DSLoggerCallBack {
    fun showLoggerI(msg: String)
    fun showToast(context: Context, msg: String)
}
