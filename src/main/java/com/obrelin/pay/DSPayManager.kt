/*
 * Routes a payment request from the provider layer. First, openPay stops guest users when the
 * shared config turns guest payment off. Next, it converts the bundle's amount to an Int. Last, on
 * the current activity's UI thread, it hands the bundle to either the sandbox payer or
 * LYPayActivity. setSandBox chooses that branch for later calls, and one lazily created instance
 * serves the whole process.
 */
package com.obrelin.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.model.pay.net.PaySandBox
import com.obrelin.pay.ui.LYPayActivity
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.LYPayCallBack
import kotlin.LazyThreadSafetyMode

class DSPayManager : LYPayCallBack{
    private var isSandBox = false

    companion object {
        /**
         * SYNCHRONIZED lazy means the first access from any thread creates the one instance, and
         * every caller gets that same object.
         */
        private val instanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DSPayManager()
        }
        @JvmStatic
        val instance: DSPayManager
            get() = instanceDelegate.value

        @JvmName("instanceFn") fun getInstance(): DSPayManager = instance
    }

    override fun openPay(bundle: Bundle) {
        if (BaseConstance.userType == UserType.TYPE_USER_GUEST) {
            // If respModel or common_config is null, this comparison is false, so the guest goes
            // on to payment.
            if (BaseConstance.respModel?.common_config?.guest_pay == 0) {
                ProviderConstant.innerCallBack?.showGuestUpgrade(3)
                return
            }
        }
        // Normalize the amount to an Int; failures are ignored
        runCatching {
            val amount = bundle["amount"]
            // Example: "12.9" parses to 12.9 and truncates to 12. A missing amount reads as null,
            // "null" fails to parse, and the bundle is left unchanged.
            if (amount !is Int) {
                bundle.putInt("amount", amount.toString().toDouble().toInt())
            }
        }
        // With no current activity, nothing is launched and no callback fires.
        BaseConstance.activity?.let {
            it.runOnUiThread {
                if (isSandBox) {
                    PaySandBox.start(bundle)
                } else {
                    val intent = Intent(it, LYPayActivity::class.java)
                    intent.putExtras(bundle)
                    it.startActivity(intent)
                }
            }
        }
    }

    override fun setSandBox(sandbox: Boolean) {
        this.isSandBox = sandbox
    }
}
