/*
 * Requests an SMS code for a phone the caller has already checked, with the shared loading dialog
 * shown until the request completes. On success it starts the dialog's countdown on the given text
 * view and button and shows the send-success toast. No error listener is passed here, so this
 * class only cancels the loading dialog when a request fails.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.CoroutineScope

internal class SendSmsCodeAction(
    private val phone: String,
    private val dialog: SmsLoginDialog,
    private val tv: TextView,
    private val view: View
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        UiUtils.dialog.show()
        LoginApi.getInstance().sendSmsCode(
            phone,
            BaseConstance.appId ?: ""
        ).handleResponse(
            onCompleteListener = {
                UiUtils.dialog.cancel()
            },
            onSuccessListener = {

                // 验证码发送成功,显示倒计时,再次发送
                dialog.startCountDown(tv, view)
                ToastUtils.showServerToast(
                    "SDK_TOAST_CODE_SEND",
                    R.string.ds_sdk_send_code_success
                )
            }
        )
    }
}
