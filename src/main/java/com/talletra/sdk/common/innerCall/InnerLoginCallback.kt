/*
 * A channel's login result as it reaches LoginCore: the channel tag and its credentials (JSON).
 */
package com.talletra.sdk.common.innerCall

interface InnerLoginCallback {
    fun loginSucceed(channelTag: String?, loginParams: String?, tag: String?, isSaveTag: Boolean? = null)
    fun loginFail(code: Int?, message: String?)
    fun loginCancel()
}
