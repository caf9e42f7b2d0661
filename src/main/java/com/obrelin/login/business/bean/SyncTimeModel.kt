/*
 * Holds one server time value, zero by default, with mutable field.
 */
package com.obrelin.login.business.bean

data class SyncTimeModel @JvmOverloads constructor
    (
    var server_time: Long = 0
)
