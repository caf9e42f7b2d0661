/*
 * Submits the phone and SMS code to bind the phone, with UiUtils.dialog shown meanwhile. The
 * dialog is cancelled only in the error block. On success, LoginManager.onBindPhoneSuccess
 * receives the isSession flag, which may be null.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.verifyAndLogin(
    phoneNumber: String,
    verificationCode: String,
    isSession: Boolean?
) {
    UiUtils.dialog.show()
    val response = LoginRepository.getInstance().bindPhone(phoneNumber, verificationCode)
    response.handleResponse(
        errorBlock = { _, _ ->
            UiUtils.dialog.cancel()
        },
        successBlock = {
            LoginManager.onBindPhoneSuccess(isSession)
        }
    )
}
