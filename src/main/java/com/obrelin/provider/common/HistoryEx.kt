package com.obrelin.provider.common

import com.obrelin.base.bean.LoginHistoryData

/** Stored login history, newest first (same as getHistoryData()). */
val historyData: MutableList<LoginHistoryData>?
    get() = getHistoryData()

/** This string resource's text, or "" without an activity. */
fun Int.getSdkString(): String = getSdkString(this)
