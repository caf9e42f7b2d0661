/*
 * Logs in with a phone number and SMS code that the caller has already checked, showing the shared
 * loading dialog while the request runs. The completion callback cancels that dialog. Error 334
 * opens AccountNoticeDialog with the phone as user name and type 1.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.common.LoginStore
import com.obrelin.login.business.login.LoginHandler
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.CoroutineScope

internal class PhoneCodeLoginAction(
    private val phone: String,
    private val code: String
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        UiUtils.dialog.show()
        // A null appId is sent as an empty string; the "phone" type and the true flag match the
        // request that VerifyPhoneCodeAction sends.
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
                    // Same session bookkeeping as VerifyPhoneCodeAction: the phone becomes the
                    // account, the password is cleared and the status becomes 2 before
                    // LoginHandler is told.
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
