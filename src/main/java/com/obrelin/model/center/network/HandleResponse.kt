/*
 * Routes an ApiResponse to its callers. On success, non-null data goes to function and then 0 goes
 * to codeCallback. On failure, the server code is mapped to a small set of result codes, often
 * after the server message is shown as a toast. Every failure branch returns early, so 0 is
 * reported only on success.
 */
package com.obrelin.model.center.network

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

suspend fun <T> handleResponse(
    response: ApiResponse<T>,
    codeCallback: (suspend (Int) -> Unit)? = null,
    function: (suspend (T) -> Unit)? = null
) {
    if (response is ApiSuccessResponse<T>) {
        response.data?.let {
            function?.invoke(it)
        }
    } else if (response is ApiFailedResponse<*>) {
        // Only the listed codes get special handling. Any other code falls through to the toast
        // and reports -1.
        when (response.code) {
            ProviderConstant.ERROR_PASSWORD_DEFAULT -> {
                codeCallback?.invoke(ProviderConstant.ERROR_PASSWORD_DEFAULT)
                return
            }

            ProviderConstant.ERRNO_SESSION_ERROR, ProviderConstant.ERRNO_SESSION_EXPIRED,
            ProviderConstant.ERRNO_CODE_ERROR, ProviderConstant.ERRNO_CODE_EXPIRED,
            ProviderConstant.ERRNO_TOKEN_ERROR, ProviderConstant.ERRNO_TOKEN_EXPIRED -> {
                CallBack.sdkCallback?.logout(ProviderConstant.LOGOUT_TOKEN_1203)
                response.message?.let {
                    ToastUtils.showShortMain(it)
                }
                codeCallback?.invoke(-21)
                return
            }

            ProviderConstant.ERRNO_TIME -> {
                ProviderConstant.innerCallBack?.updateTime()
                response.message?.let {
                    ToastUtils.showShortMain(it)
                }
                codeCallback?.invoke(-1)
                return
            }

            -1000, -1001, -1002 -> {
                // The generic data-error toast appears only while a network is reachable. Offline,
                // the caller still gets -1 but sees no toast.
                if (LYSDKUtils.isNetWorkAvailable(BaseConstance.activity)) {
                    ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
                }
                codeCallback?.invoke(-1)
                return
            }
        }
        response.message?.let {
            ToastUtils.showShortMain(it)
        }
        codeCallback?.invoke(-1)
        return
    } else {
        // A response that is neither success nor failure reports -2 and calls no function.
        codeCallback?.invoke(-2)
        return
    }
    codeCallback?.invoke(0)
}

/**
 * The same routing called on the response itself.
 */
@JvmName("handleResponseOf")
suspend fun <T> ApiResponse<T>.handleResponse(
    onFail: (suspend (Int) -> Unit)? = null,
    onSuccess: (suspend (T) -> Unit)? = null
) = handleResponse(this, onFail, onSuccess)
