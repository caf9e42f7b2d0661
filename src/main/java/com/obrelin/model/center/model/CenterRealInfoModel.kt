/*
 * Real-name data of the account: verify is 1 when verified, realname and idcard are the values
 * shown in the account info.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

data class CenterRealInfoModel(
    var verify: Int = 0,
    var realname: String? = null,
    var idcard: String? = null
) {
    fun format(json: String) {
        try {
            if (json.isNotBlank()) {
                val jsonObject = JSONObject(json)
                verify = jsonObject.optInt("verify")
                realname = jsonObject.optString("realname")
                idcard = jsonObject.optString("idcard")
            }
        } catch (throwable: Throwable) {
            Log.e("LYTag", "CenterRealInfoModel json error:::" + json + "::throwable::" + throwable.cause)
        }
    }
}
