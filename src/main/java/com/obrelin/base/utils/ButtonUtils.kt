package com.obrelin.base.utils

import android.os.SystemClock

/** Guards buttons against double taps. */
object ButtonUtils {
    private const val INTERVAL = 800L
    private var lastClick = 0L

    /** True when called again within [INTERVAL] ms of the last accepted call. */
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < INTERVAL) return true
        lastClick = now
        return false
    }
}
