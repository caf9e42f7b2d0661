package com.talletra.sdk.common.utils

import android.app.Activity
import android.widget.Toast
import java.util.Calendar

object Utils {

    /** Any thread. */
    fun showToast(activity: Activity, msg: String) {
        activity.runOnUiThread { Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Whether the clock time of serverTime (seconds) lies in the daily window start..end ("HH:mm",
     * may pass midnight). Without a window every time belongs to it.
     */
    fun belongCalendar(start: String, end: String, serverTime: Int): Boolean {
        val from = minuteOfDay(start) ?: return true
        val to = minuteOfDay(end) ?: return true
        val calendar = Calendar.getInstance().apply { timeInMillis = serverTime * 1000L }
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        return if (from <= to) now in from until to else now >= from || now < to
    }

    private fun minuteOfDay(time: String): Int? {
        val parts = time.trim().split(":")
        if (parts.size < 2) return null
        val hour = parts[0].toIntOrNull() ?: return null
        val minute = parts[1].toIntOrNull() ?: return null
        return hour * 60 + minute
    }
}
