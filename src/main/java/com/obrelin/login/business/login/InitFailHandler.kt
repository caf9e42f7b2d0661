/*
 * Handles a failed SDK init: notifies callbacks, sets init state -1, shows the error as a toast
 * and fails the login with code 1008.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.login.business.common.LoginState
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

suspend fun handleInitFail() {
    CallBack.sdkCallback?.initFail(null, null)
    LoginState.loginCode = -1
    val errorMsg = FormatUtils.getInitErrorToast()
    ToastUtils.showShort(errorMsg)
    CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_INIT_CONFIG,errorMsg)
    // The logging-in flag is cleared first; the next step consumes a pending login only if the
    // inner callback is an SdkManagerApi.
    LoginState.pending = false
    (ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
}
