/*
 * Holds an order's trade number and pay info, which formatJson fills in place from a JSON string.
 * Blank input leaves both fields unchanged.
 */
package com.obrelin.pay.ui

import android.util.Log
import java.io.Serializable
import org.json.JSONObject

data class OrderModel(var out_trade_no:String="",
                      var pay_info:String=""):Serializable{


    fun formatJson(json:String){
        runCatching {
            if (!json.isNullOrBlank()) {
                val jsonObject = JSONObject(json)
                // optString gives an empty string for absent keys. A parse error throws before
                // either field changes and is only logged.
                out_trade_no = jsonObject.optString("out_trade_no")
                pay_info = jsonObject.optString("pay_info")
            }
        }.onFailure {
            Log.e("LYPay","formatJson json error:::$json::throwable::${it.cause}")
        }
    }

}
