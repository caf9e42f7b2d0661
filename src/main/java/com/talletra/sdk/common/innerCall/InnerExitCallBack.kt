/*
 * Three outcomes of a channel's exit: cancelled, failed or succeeded.
 */
package com.talletra.sdk.common.innerCall

interface InnerExitCallBack {
    fun exitCancel()
    fun exitFail()
    fun exitSuccess()
}
