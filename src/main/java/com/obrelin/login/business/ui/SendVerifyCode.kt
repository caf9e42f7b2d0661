/*
 * Requests a bind verification code for the given phone and, on success, starts the owner's resend
 * countdown on view and shows a toast. A progress dialog is shown first and closed in the complete
 * callback; a null app id is sent as an empty string.
 */
package com.obrelin.login.business.ui

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handleResponse

suspend fun GuestUpgradeDialog.sendVerifyCode(phone: String, owner: GuestUpgradeDialog, view: AppCompatTextView) {
    UiUtils.getDialog().show()
    val service = LoginApi.getInstance()
    val response = service.sendBindCode(
        phone, BaseConstance.getAppId() ?: ""
    )

    response.handleResponse(complete = { UiUtils.getDialog().cancel() }, success = {
        owner.startCountdown(view)
        ToastUtils.showServerToast("SDK_TOAST_CODE_SEND", R.string.ds_sdk_send_code_success)
    })
}
