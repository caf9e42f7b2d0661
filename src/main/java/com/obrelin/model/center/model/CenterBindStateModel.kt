/*
 * Bind state of the account's contacts: bindEmail and bindMobile are 1 when bound. format fills
 * the instance in place; bad JSON only logs and leaves the earlier values.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

data class CenterBindStateModel(
    var bindEmail: Int = 0,
    var bindMobile: Int = 0
) {
    fun format(json: String) {
        try {
            if (json.isNotBlank()) {
                val jsonObject = JSONObject(json)
                bindEmail = jsonObject.optInt("bindEmail")
                bindMobile = jsonObject.optInt("bindMobile")
            }
        } catch (throwable: Throwable) {
            Log.e("LYTag", "CenterBindStateModel json error:::" + json + "::throwable::" + throwable.cause)
        }
    }
}
