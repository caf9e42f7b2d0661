/*
 * Reacts to a local service failure with a data error toast and a 1001 login failure callback.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.R
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getSdkString

internal object LocalServiceFailure {
    suspend operator fun invoke(code: Int, msg: String) {
        ToastUtils.showShortMain(FormatUtils.dataErrorToast)
        val failStr = getSdkString(R.string.ds_sdk_local_service_failed)
        // The passed code and msg are not used here.
        CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_SERVER, failStr)
    }
}
