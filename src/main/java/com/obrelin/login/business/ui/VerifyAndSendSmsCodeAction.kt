/*
 * Runs after the agreement prompt: it ticks the checkbox and then, for a valid phone, sends an SMS
 * code the same way SendSmsCodeAction does. The request runs in a new main-thread coroutine
 * launched through the dialog, not in the scope passed to invoke.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class VerifyAndSendSmsCodeAction(
    private val box: CheckBox,
    private val phone: String,
    private val dialog: SmsLoginDialog,
    private val tv: TextView,
    private val view: View
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The box is ticked before the phone is checked, so an invalid phone still leaves the
        // agreement accepted while no code is sent.
        box.isChecked = true
        if (VerifyUtils.verifyPhone(phone)) {
            dialog.lyLaunch(Dispatchers.Main) {
                // The loading dialog is shown inside the launched coroutine and cancelled by the
                // completion callback; a null appId is sent as an empty string.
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
    }
}
