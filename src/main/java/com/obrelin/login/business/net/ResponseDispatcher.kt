/*
 * Routes an ApiResponse to optional caller callbacks. A success response passes its non-null data
 * to onSuccess and then runs onDone. A failure response, unless suppressed, runs side effects for
 * some codes, usually toasts the message, then calls onFailure and onDone. Responses of any other
 * type do nothing.
 */
package com.obrelin.login.business.net

import com.obrelin.base.common.DialogManager
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.deleteHistoryData
import com.obrelin.provider.common.historyData

/**
 * Dispatches an API response to the success / failure callbacks and runs [onDone] afterwards.
 */
suspend fun <T> dispatchResponse(

    response: ApiResponse<T>,

    suppressFailure: Boolean = false,

    onDone: (suspend () -> Unit)? = null,

    onFailure: (suspend (code: Int?, msg: String?) -> Unit)? = null,

    onSuccess: (suspend (data: T) -> Unit)? = null

) {
    when (response) {

        is ApiSuccessResponse -> {
            // Null data skips onSuccess, but onDone still runs.
            response.data?.let {
                onSuccess?.invoke(it)
            }
            onDone?.invoke()
        }

        is ApiFailedResponse -> {

            if (suppressFailure) {
                // Returning here skips every side effect, onFailure and onDone.
                return
            }

            when (response.code) {

                701 -> {
                    DialogManager.getInstance().finishAllDialog()
                    // The dialogs are always closed, but the login call runs only when this check
                    // returns 0.
                    if (LoginState.step == 0) {
                        LoginFlow.startLogin()
                    }
                }

                ProviderConstant.ERRNO_TIME -> {
                    ProviderConstant.innerCallBack?.updateTime()
                }
            }

            // This second when decides the toast. Codes -1001, -1000 and 446 show nothing but
            // still reach onFailure and onDone.
            when (response.code) {

                -1001, -1000, 446 -> {
                }

                ProviderConstant.ERRNO_TOKEN_ERROR -> {

                    // Only the first history entry is examined.
                    val data = historyData?.get(0)

                    if (data != null && (data.type == 1 || data.type == 3)) {
                        // Retry the login with the stored credentials; the callbacks are not invoked
                        LoginHelper.loginWithPassword(
                            true, data.username, data.password
                        )
                        // This early return skips both onFailure and onDone.
                        return
                    } else {
                        // An entry of any other type is deleted first. The message is toasted
                        // whether or not an entry existed.
                        data?.let {
                            deleteHistoryData(it)
                            response.message?.let { msg ->
                                ToastUtils.showShortMain(msg)
                            }
                        } ?: response.message?.let { msg ->
                            ToastUtils.showShortMain(msg)
                        }
                    }
                }

                else -> {
                    response.message?.let { msg ->
                        ToastUtils.showShortMain(msg)
                    }
                }
            }

            // A null code is reported as -1002, so a failure without a code calls onFailure(-1002,
            // message).
            onFailure?.invoke(
                response.code ?: -1002,
                response.message
            )

            // onDone always runs after onFailure on this path.
            onDone?.invoke()
        }

        else -> {
        }
    }
}
