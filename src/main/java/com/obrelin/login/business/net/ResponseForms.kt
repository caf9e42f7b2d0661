/*
 * The names callers give the response dispatcher dispatchResponse (ResponseDispatcher.kt): each
 * form maps its own parameter names onto onDone, onFailure and onSuccess.
 */
package com.obrelin.login.business.net

import com.obrelin.base.net.ApiResponse

/** Every name handleResponse's callers use; all given callbacks of a kind run. */
suspend fun <T> ApiResponse<T>.handleResponse(
    show: Boolean = true,
    finallyBlock: (suspend () -> Unit)? = null,
    complete: (suspend () -> Unit)? = null,
    onCompleteListener: (suspend () -> Unit)? = null,
    block: (suspend () -> Unit)? = null,
    action: (suspend () -> Unit)? = null,
    failed: (suspend (Int, String?) -> Unit)? = null,
    errorBlock: (suspend (Int, String?) -> Unit)? = null,
    onErrorListener: (suspend (Int, String?) -> Unit)? = null,
    onError: (suspend (Int, String?) -> Unit)? = null,
    onFailed: (suspend () -> Unit)? = null,
    success: (suspend (T) -> Unit)? = null,
    successBlock: (suspend (T) -> Unit)? = null,
    onSuccessListener: (suspend (T) -> Unit)? = null,
    onSuccess: (suspend (T) -> Unit)? = null,
) = dispatchResponse(
    this, !show,
    onDone = { listOfNotNull(finallyBlock, complete, onCompleteListener, block, action).forEach { it() } },
    onFailure = { code, msg ->
        listOfNotNull(failed, errorBlock, onErrorListener, onError).forEach { it(code ?: -1002, msg) }
        onFailed?.invoke()
    },
    onSuccess = { data -> listOfNotNull(success, successBlock, onSuccessListener, onSuccess).forEach { it(data) } }
)

/**
 * Maps completeCallback to complete, errCallback to failed and onFailure to onError. When both
 * error callbacks are given, handleResponse runs errCallback first and then onFailure. Both get
 * the same code, with a null code turned into -1002, and the same message.
 */
suspend fun <T> ApiResponse<T>.handle(
    completeCallback: (suspend () -> Unit)? = null,
    errCallback: (suspend (Int, String?) -> Unit)? = null,
    onFailure: (suspend (Int, String?) -> Unit)? = null,
    onSuccess: suspend (T) -> Unit,
) = handleResponse(complete = completeCallback, failed = errCallback, onError = onFailure, onSuccess = onSuccess)

/**
 * onComplete goes in as complete, so it runs with the onDone group. No failure callback is passed,
 * so a failed response reaches none of the caller's code.
 */
suspend fun <T> ApiResponse<T>.handleResult(onComplete: suspend () -> Unit, onSuccess: suspend (T) -> Unit) =
    handleResponse(complete = onComplete, onSuccess = onSuccess)

/**
 * onFail takes no code or message because it fills the onFailed slot. handleResponse calls that
 * slot after any coded failure callbacks, and none are given here.
 */
suspend fun <T> ApiResponse<T>.execute(onSuccess: suspend (T) -> Unit, onFail: suspend () -> Unit) =
    handleResponse(onFailed = onFail, onSuccess = onSuccess)

/**
 * Same wiring as execute with the parameters swapped: failure comes first and success last, so a
 * trailing lambda is the success handler.
 */
suspend fun <T> ApiResponse<T>.dataOrError(failure: suspend () -> Unit, success: suspend (T) -> Unit) =
    handleResponse(onFailed = failure, onSuccess = success)

/**
 * process is a completion callback, not a progress one: it is passed as complete and runs with the
 * onDone group.
 */
suspend fun <T> ApiResponse<T>.apiObserver(process: suspend () -> Unit, success: suspend (T) -> Unit) =
    handleResponse(complete = process, onSuccess = success)

/** The guest chain's form, taking its handlers by reference. */
suspend fun <T> ApiResponse<T>.handleWith(failure: suspend (Int, String) -> Unit, success: suspend (T) -> Unit) =
    handleResponse(onError = { code, msg -> failure(code, msg ?: "") }, onSuccess = success)

object ResponseHandler {
    // onFailure gets the code after the null-to--1002 default and the message as it arrived, which
    // may be null.
    suspend fun <T> handle(call: ApiResponse<T>, onFailure: suspend (Int, String?) -> Unit, onSuccess: suspend (T) -> Unit) =
        call.handleResponse(onError = onFailure, onSuccess = onSuccess)
}
