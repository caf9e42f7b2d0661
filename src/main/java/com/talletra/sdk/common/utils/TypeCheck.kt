/*
 * Checks of loosely typed parameter values: the block runs only when the value has the wanted
 * type; otherwise the key is logged and nothing else happens.
 */
package com.talletra.sdk.common.utils

import android.util.Log

private const val TAG = "CHANNEL_TAG"

fun Any.isString(key: String, block: (String) -> Unit) {
    if (this is String) block(this) else Log.e(TAG, "$key is not a String: $this")
}

/** Passes the value as text; a missing (null) value is logged and skipped. */
fun Any?.isNotNull(key: String, block: (String) -> Unit) {
    if (this != null) block(this.toString()) else Log.e(TAG, "$key is null")
}

fun Any.isBoolean(key: String, block: (Boolean) -> Unit) {
    if (this is Boolean) block(this) else Log.e(TAG, "$key is not a Boolean: $this")
}

/** Accepts numbers and numeric text. */
fun Any.isInt(key: String, block: (Int) -> Unit) {
    val value = when (this) {
        is Int -> this
        is Number -> this.toInt()
        is String -> this.trim().toIntOrNull()
        else -> null
    }
    if (value != null) block(value) else Log.e(TAG, "$key is not an Int: $this")
}

fun Any.isEnum(block: (Enum<*>) -> Unit) {
    if (this is Enum<*>) block(this)
}
