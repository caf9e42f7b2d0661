/*
 * Mutable play-time settings with preset defaults; LoginState keeps one shared instance that
 * callers update in place.
 */
package com.obrelin.login.business.bean

data class ChildPlayTime constructor
    (
    var leftTime: Long = 3600,
    var tipsTime: Long = 600,
    var syncTime: Long = 10,
    var nightTime: Int = 22, //夜间
    var morningTime: Int = 10, //上午
    var is_holiday: Int = 0,
    var clacTime: Long = 0,
    var hasTips: Boolean = false
)
