/*
 * One order of the account's order list; amount is in cents, status 200 or 2 means paid.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONArray

data class CenterOrderModel(
    var createTime: Long = 0,
    var productName: String = "",
    var amount: Long = 0,
    var status: Int = 0,
    var outTradeNo: String = ""
) {
    companion object {
        /**
         * A blank input returns an empty list. Each row is built by position in declaration order
         * (createTime, productName, amount, status, outTradeNo), so the arguments must keep that
         * order.
         */
        fun getList(json: String): List<CenterOrderModel> {
            val list = ArrayList<CenterOrderModel>()
            try {
                if (json.isNotBlank()) {
                    val jsonArray = JSONArray(json)
                    for (i in 0 until jsonArray.length()) {
                        // A non-object element makes getJSONObject throw, which ends the loop.
                        // Rows added before it are still returned.
                        val item = jsonArray.getJSONObject(i)
                        list.add(
                            CenterOrderModel(
                                item.optLong("createTime"),
                                item.optString("productName"),
                                item.optLong("amount"),
                                item.optInt("status"),
                                item.optString("outTradeNo")
                            )
                        )
                    }
                }
            } catch (throwable: Throwable) {
                Log.e("LYTag", "CenterOrderModel getList json error:::" + json + "::throwable::" + throwable.cause)
            }
            return list
        }
    }
}
