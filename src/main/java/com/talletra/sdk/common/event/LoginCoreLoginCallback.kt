/*
 * Relays a channel's login outcome into LoginCore. On success it stores the tag and save flag on
 * the core, then posts an EVENT_CONFIG bus message with the channel and auth info, where a null
 * becomes an empty string. Failure and cancel go to the core's callback.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.innerCall.InnerLoginCallback

class LoginCoreLoginCallback(val loginCore: LoginCore) : InnerLoginCallback {

    override fun loginSucceed(
        channelTag: String?,
        loginParams: String?,
        tag: String?,
        isSaveTag: Boolean?
    ) {
        loginCore.tag = tag
        loginCore.saveTag = isSaveTag
        EventCenter.instance.dispatchEvent(
            EventMessage(
                "EVENT_CONFIG", hashMapOf(
                    Pair("channel", channelTag ?: ""),
                    Pair("channelAuthInfo", loginParams ?: "")
                )
            )
        )
    }

    /**
     * A null code falls back to 18302, and a null message falls back to "Login failure".
     */
    override fun loginFail(code: Int?, message: String?) {
        loginCore.callback?.loginFail(
            code ?: 18302, message ?: "Login failure"
        )
    }

    override fun loginCancel() {
        loginCore.callback?.loginCancel()
    }


}
