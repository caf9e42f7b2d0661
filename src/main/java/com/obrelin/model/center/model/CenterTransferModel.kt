/*
 * Parses a transfer response into transferId and code in place. Missing keys become empty strings,
 * and blank or malformed JSON only logs and leaves the earlier values untouched.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

data class CenterTransferModel(
    var transferId: String = "",
    var code: String = ""
) {
    fun format(json: String) {
        try {
            if (json.isNotBlank()) {
                val jsonObject = JSONObject(json)
                transferId = jsonObject.optString("transferId")
                code = jsonObject.optString("code")
            }
        } catch (throwable: Throwable) {
            Log.e(
                "LYTag",
                "CenterTransferModel json error:::" + json + "::throwable::" + throwable.cause
            )
        }
    }
}
