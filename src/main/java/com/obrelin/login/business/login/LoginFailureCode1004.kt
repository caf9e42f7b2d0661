/*
 * Cancels the dialog, then reports login failure 1004 with the given message; the passed code is
 * not used.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

internal object LoginFailureCode1004 {
    suspend operator fun invoke(code: Int, msg: String) {
        UiUtils.dialog.cancel()
        CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_GUEST_LOGIN, msg)
    }
}
