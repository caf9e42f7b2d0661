/*
 * Declares the payment contract: init takes the activity, params and a PayStateCall, while pay,
 * fillOrder, queryProduct and result forwarding take loosely typed input.
 */
package com.talletra.sdk.common.callback

import android.app.Activity
import android.content.Intent

interface LYPayCallBack{
    fun init(activity: Activity,params: Any?, payStateCall: PayStateCall)
    fun pay(params: Any?)
    fun fillOrder(params: Any?)
    fun queryProduct(skuIdLists: List<String>)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
