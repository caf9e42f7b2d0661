/*
 * Requests an SMS code for phone binding and shows the shared UiUtils dialog while the call runs.
 * The response goes through handleResponse: its finally block cancels the dialog, and its success
 * block restarts the fragment's countdown on the send button and shows a confirmation toast.
 */
package com.obrelin.login.business.ui

import android.widget.TextView
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.login.business.ui.BindPhoneFragment.Launcher.restartTimer
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.requestSmsCode(
    phoneNumber: String,
    fragment: BindPhoneFragment,
    sendCodeText: TextView
) {
    UiUtils.dialog.show()
    val response = LoginRepository.getInstance().sendBindPhoneCode(phoneNumber)
    response.handleResponse(
        finallyBlock = {
            UiUtils.dialog.cancel()
        },
        successBlock = {
            fragment.restartTimer(sendCodeText)
            ToastUtils.showServerToast("SDK_TOAST_CODE_SEND", R.string.ds_sdk_send_code_success)
        }
    )
}
