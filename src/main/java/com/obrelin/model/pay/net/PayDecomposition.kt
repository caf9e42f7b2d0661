package com.obrelin.model.pay.net

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

/**
 * Maps a pay ApiResponse onto SDK reactions. Data goes to onSuccess, and failures trigger toasts,
 * logout or a time refresh before onResult receives a category code. The codes are 2010 after a
 * success, 2013 for the session group, 2011 for other failures and 2012 for anything else.
 */
suspend fun <T : Any> payDecomposition(
    response: ApiResponse<T>?,
    onResult: (suspend (resultCode: Int) -> Unit)? = null,
    onSuccess: (suspend (data: T) -> Unit)? = null
) {
    when (response) {
        is ApiSuccessResponse -> {
            val data = response.data
            // With null data or no onSuccess, the success callback is skipped, but the 2010 call
            // below still runs.
            if (data != null && onSuccess != null) {
                onSuccess(data)
            }
            // reported with code 2010 after every success response
            onResult?.invoke(2010)
        }
        is ApiFailedResponse -> {
            when (response.code) {
                // These codes log the user out through the SDK callback with 1203 before the
                // server message is shown.
                ProviderConstant.ERRNO_SESSION_ERROR, ProviderConstant.ERRNO_SESSION_EXPIRED,
                ProviderConstant.ERRNO_CODE_ERROR, ProviderConstant.ERRNO_CODE_EXPIRED,
                ProviderConstant.ERRNO_TOKEN_ERROR, ProviderConstant.ERRNO_TOKEN_EXPIRED -> {
                    CallBack.sdkCallback?.logout(ProviderConstant.LOGOUT_TOKEN_1203)
                    response.message?.let { ToastUtils.showShortMain(it) }
                    onResult?.invoke(2013)
                }
                ProviderConstant.ERRNO_TIME -> {
                    ProviderConstant.innerCallBack?.updateTime()
                    response.message?.let { ToastUtils.showShortMain(it) }
                    onResult?.invoke(2011)
                }
                -1000,-1001, -1002 -> {
                    // The toast appears only when the network is available; onResult gets 2011
                    // either way.
                    if (LYSDKUtils.isNetWorkAvailable(BaseConstance.activity)) {
                        ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
                    }
                    onResult?.invoke(2011)
                }
                else -> {
                    response.message?.let { ToastUtils.showShortMain(it) }
                    onResult?.invoke(2011)
                }
            }
        }
        else -> {
            // A null response matches no is-check, so it lands here.
            onResult?.invoke(2012)
        }
    }
}
