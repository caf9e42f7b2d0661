/*
 * One order's details; amount is in cents, finishTime below 1 means not finished.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

data class CenterOrderDetailsModel(
    var amount: Long = 0,
    var productName: String = "",
    var status: Int = 0,
    var createTime: Long = 0,
    var finishTime: Long = 0,
    var payMethod: String = "",
    var outTradeNo: String = ""
) {
    /**
     * Blank text leaves every field as it was. Bad JSON throws when the JSONObject is built,
     * before any field is set. Keys absent from valid JSON become 0 or "".
     */
    fun format(json: String) {
        try {
            if (json.isNotBlank()) {
                val jsonObject = JSONObject(json)
                // amount is kept in cents, so 1299 stands for 12.99 once divided by 100 for
                // display.
                amount = jsonObject.optLong("amount")
                productName = jsonObject.optString("productName")
                status = jsonObject.optInt("status")
                createTime = jsonObject.optLong("createTime")
                finishTime = jsonObject.optLong("finishTime")
                payMethod = jsonObject.optString("payMethod")
                outTradeNo = jsonObject.optString("outTradeNo")
            }
        } catch (throwable: Throwable) {
            Log.e("LYTag", "CenterOrderDetailsModel json error:::" + json + "::throwable::" + throwable.cause)
        }
    }
}
