package com.obrelin.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date texts of the SDK lists (times in ms). */
object DateUtils {
    fun formatDSTime(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))

    fun formatDSOrderListTime(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
}
