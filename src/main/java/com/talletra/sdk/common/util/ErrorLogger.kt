/*
 * Logs an exception with its stack under CHANNEL_TAG, message first.
 */
package com.talletra.sdk.common.util

import android.util.Log

object ErrorLogger {
    fun log(e: Exception) {
        Log.e("CHANNEL_TAG", e.message ?: e.toString(), e)
    }
}
