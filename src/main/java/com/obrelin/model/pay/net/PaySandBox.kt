/*
 * Runs a sandbox payment. It reads order fields from a Bundle, shows the shared loading dialog and
 * places the order through PayApiRepository with the "sandbox" mode on the main dispatcher. On
 * success it opens a success PayResultDialog whose callback reports paySuccess(-2) to the SDK
 * callback.
 */
package com.obrelin.model.pay.net

import android.os.Bundle

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.UiUtils
import com.obrelin.model.pay.PayResultDialog
import com.obrelin.provider.common.call.CallBack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object PaySandBox : CoroutineScope by BaseCoroutineScope() {

    fun start(bundle: Bundle) {
        // Missing keys fall back to 0 for amount and an empty string for the text fields, and
        // those defaults are sent on unchanged.
        val amount = bundle.getInt("amount", 0)
        val appOrderId = bundle.getString("app_order_id", "")
        val productId = bundle.getString("product_id", "")
        val productName = bundle.getString("product_name", "")
        val appUsername = bundle.getString("app_username", "")
        val appUid = bundle.getString("app_uid", "")
        val notifyUri = bundle.getString("notify_uri", "")
        UiUtils.dialog.show()
        lyLaunch(Dispatchers.Main) {
            val res = PayApiRepository.instance.createOrder(
                BaseConstance.sid,
                amount,
                appOrderId,
                appUid,
                productId,
                productName,
                appUsername,
                notifyUri,
                "sandbox",
            )
            payDecomposition(res, onResult = {
                UiUtils.dialog.cancel()
            }) {
                val activity = BaseConstance.activity
                // Without a current activity the success dialog is skipped and no paySuccess
                // callback fires.
                if (activity != null) {
                    val payDialog = PayResultDialog(activity, 2000)
                    payDialog.show()
                    payDialog.setOnResultListener {
                        CallBack.sdkCallback?.paySuccess(-2)
                    }
                }
            }
        }
    }
}
