/*
 * Local event store in the prefs: each key holds JSON entries joined by '&'. "SHARE_TIME" keeps
 * the play time left per account (OPEN_ID, remain, serverTime).
 */
package com.talletra.sdk.common.utils

import com.talletra.sdk.common.ex.openId
import org.json.JSONObject
import java.util.Calendar

fun questEvent(key: String): String? = AppPrefsUtils.getString(key)

fun cleanEvent(key: String) {
    AppPrefsUtils.remove(key)
}

fun addEventAppend(json: JSONObject, key: String) {
    val stored = questEvent(key)
    AppPrefsUtils.putString(key, if (stored.isNullOrBlank()) json.toString() else "$stored&$json")
}

/** Stores json as the current account's entry with its time left. */
fun addGameTimeEventAppend(json: JSONObject, key: String, remain: Int, serverTime: Int) {
    json.put("OPEN_ID", openId ?: "")
    json.put("remain", remain)
    json.put("serverTime", serverTime)
    addEventAppend(json, key)
}

/**
 * The time left of the current account: the server's remain, or the smaller value stored on this
 * device for the same day.
 */
fun getRemain(key: String, remain: Int, serverTime: Int): Int? {
    val stored = questEvent(key)?.split("&")?.filter { it.isNotBlank() }
        ?.map { JSONObject(it) }
        ?.lastOrNull { it.optString("OPEN_ID") == openId } ?: return remain
    if (dayOf(stored.optInt("serverTime")) != dayOf(serverTime)) return remain
    return minOf(remain, stored.optInt("remain", remain))
}

private fun dayOf(seconds: Int): Int {
    val calendar = Calendar.getInstance().apply { timeInMillis = seconds * 1000L }
    return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
}
