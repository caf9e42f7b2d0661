/*
 * Leaves back presses and update events unhandled for login dialogs and lets them report a failed
 * login to the SDK callback with an empty message.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.common.BaseDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

abstract class LoginDialogCore : BaseDialog() {

    override fun onBack() {
    }

    override fun notifyUpdate(eventKey: String, info: Any?) {
    }

    /** Reports a failed login (code 1002) to the SDK callback, if one is set. */
    fun onLoginFailed() {
        CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_CANCEL, "")
    }
}
