/*
 * Ticks the agreement checkbox after the user has accepted the prompt, then checks the phone and
 * code and logs in with the SMS code. It is called as an operator and shows the shared loading
 * dialog, which the completion callback cancels. Error 334 opens AccountNoticeDialog for the
 * phone, and success records the session and hands off to LoginHandler.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.widget.CheckBox
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.common.LoginStore
import com.obrelin.login.business.login.LoginHandler
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.CoroutineScope

internal class VerifyPhoneCodeAction(
    private val box: CheckBox,
    private val phone: String,
    private val code: String
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The box is ticked before the check, so it stays ticked even when the phone or code is
        // rejected and nothing is sent.
        box.isChecked = true
        if (!VerifyUtils.verifyPhoneCode(phone, code)) return

        UiUtils.dialog.show()
        LoginApi.getInstance().phoneLogin(
            phone,
            BaseConstance.appId ?: "",
            "phone",
            true,
            code
        ).handleResponse(
            onCompleteListener = {
                UiUtils.dialog.cancel()
            },
            onErrorListener = { errCode, msg ->
                if (errCode == 334) {
                    AccountNoticeDialog.show(Bundle().apply {
                        putString("USER_NAME", phone)
                        putInt("TYPE", 1)
                    })
                }
            },
            onSuccessListener = {
                LoginStore.apply {
                    // On success the phone is stored as the account with an empty password, the
                    // token and session are copied into BaseConstance, and the login status is set
                    // to 2 before LoginHandler is notified.
                    setAccount(phone)
                    setPassword("")
                    BaseConstance.user_app_token = it.access_token
                    BaseConstance.user_app_session = it.app_session
                    setLoginStatus(2)
                    LoginHandler.onLoginSuccess(UserType.TYPE_USER_NORMAL)
                }
            }
        )
    }
}
