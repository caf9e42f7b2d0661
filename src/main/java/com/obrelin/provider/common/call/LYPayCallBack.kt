/*
 * Pay module entry: opens a pay from a Bundle and toggles sandbox mode.
 */
package com.obrelin.provider.common.call

import android.os.Bundle

/** Pay module entry. */
interface LYPayCallBack {
    fun openPay(bundle: Bundle)
    fun setSandBox(sandbox: Boolean)
}
