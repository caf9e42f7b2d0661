package com.obrelin.base.net

import com.obrelin.base.utils.ToastUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

/**
 * Runs [success] with the data of a success reply. A failure shows its message; 109 resyncs the
 * server time, session/code/token errors (303-310) log the user out (1203); then [failure] runs.
 */
suspend fun <T> ApiResponse<T>.decomposition(
    failure: (suspend (Int?, String?) -> Unit)? = null,
    success: suspend (T) -> Unit,
) {
    when (this) {
        is ApiSuccessResponse -> {
            val value = data
            if (value != null) success(value)
        }
        is ApiFailedResponse -> {
            when (code) {
                ProviderConstant.ERRNO_TIME -> ProviderConstant.innerCallBack?.updateTime()
                ProviderConstant.ERRNO_SESSION_ERROR, ProviderConstant.ERRNO_SESSION_EXPIRED,
                ProviderConstant.ERRNO_CODE_ERROR, ProviderConstant.ERRNO_CODE_EXPIRED,
                ProviderConstant.ERRNO_TOKEN_ERROR, ProviderConstant.ERRNO_TOKEN_EXPIRED ->
                    CallBack.sdkCallback?.logout(ProviderConstant.LOGOUT_TOKEN_1203)
            }
            message?.takeIf { it.isNotBlank() }?.let { ToastUtils.showShortMain(it) }
            failure?.invoke(code, message)
        }
        else -> {}
    }
}
