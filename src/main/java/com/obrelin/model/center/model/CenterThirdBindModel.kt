/*
 * Turns server JSON into third-party binding records: getList walks a JSON array and hands each
 * element to format, which fills one mutable instance in place. Parse errors are logged and never
 * thrown, so callers always get a model or a list back, though it may hold only defaults.
 */
package com.obrelin.model.center.model

import android.util.Log
import com.obrelin.provider.common.getLoginType
import org.json.JSONArray
import org.json.JSONObject

data class CenterThirdBindModel(
    var type: Int = 0,
    var channel: String = "",
    var isBind: Boolean = false,
    var channelUid: String = ""
) {
    fun format(json: String) {
        try {
            if (json.isNotBlank()) {
                val jsonObject = JSONObject(json)
                channel = jsonObject.optString("channel")
                channelUid = jsonObject.optString("channelUid")
                // Prefer the login type derived from the channel, fall back to the "type" field
                val loginType = getLoginType(channel)
                // Example: if getLoginType gives 0 and the JSON has no type key, optInt yields 0,
                // so type stays 0.
                type = if (loginType <= 0) jsonObject.optInt("type") else loginType
                // optString returns an empty string for a missing channel, so such a record counts
                // as unbound.
                isBind = channel.isNotEmpty()
            }
        } catch (throwable: Throwable) {
            Log.e(
                "LYTag",
                "CenterThirdBindModel json error:::" + json + "::throwable::" + throwable.cause
            )
        }
    }

    companion object {
        fun getList(json: String): List<CenterThirdBindModel> {
            val list = ArrayList<CenterThirdBindModel>()
            try {
                if (json.isNotBlank()) {
                    val jsonArray = JSONArray(json)
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val model = CenterThirdBindModel()
                        // A non-object element still adds an entry, because format catches its own
                        // failure and the model keeps its defaults. The list length therefore
                        // matches the array length unless the array itself fails to parse.
                        model.format(jsonArray.optString(i))
                        list.add(model)
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(
                    "LYTag",
                    "CenterThirdBindModel getList json error:::" + json + "::throwable::" + throwable.cause
                )
            }
            return list
        }
    }
}
