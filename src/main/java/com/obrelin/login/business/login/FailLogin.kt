/*
 * Closes the loading dialog and reports a login failure to the host through the SDK callback.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

/**
 * 关掉加载弹窗，再通过 SDK 回调抛 `1004` + 给定文案给宿主 App。
 * 传入的错误码 [code] 不使用。
 */
suspend fun failLogin(code: Int, message: String) {
    UiUtils.dialog.cancel()
    CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_GUEST_LOGIN, message)
}
