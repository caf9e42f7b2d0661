/*
 * One device the account logged in from. getList walks a JSON array; parse errors are logged and
 * give the entries parsed so far.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

data class CenterDeviceModel(
    var deviceName: String = "",
    var sysVersion: String = "",
    var deviceId: String = "",
    var lastLocation: String = "",
    var lastActiveTime: Long = 0
) {
    /**
     * Absent keys do not keep earlier values: optString turns them into "" and optLong into 0.
     */
    fun format(json: JSONObject) {
        deviceName = json.optString("deviceName")
        sysVersion = json.optString("sysVersion")
        deviceId = json.optString("deviceId")
        lastLocation = json.optString("lastLocation")
        lastActiveTime = json.optLong("lastActiveTime")
    }

    companion object {
        /**
         * A blank input returns an empty list without parsing. If element 2 of a three-element
         * array is not an object, getJSONObject throws there and the list keeps entries 0 and 1.
         * Text that is not a JSON array fails at once and gives an empty list.
         */
        fun getList(json: String): List<CenterDeviceModel> {
            val list = ArrayList<CenterDeviceModel>()
            try {
                if (json.isNotBlank()) {
                    val jsonArray = JSONArray(json)
                    for (i in 0 until jsonArray.length()) {
                        list.add(CenterDeviceModel().apply { format(jsonArray.getJSONObject(i)) })
                    }
                }
            } catch (throwable: Throwable) {
                Log.e("LYTag", "CenterDeviceModel getList json error:::" + json + "::throwable::" + throwable.cause)
            }
            return list
        }
    }
}
