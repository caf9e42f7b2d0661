/*
 * Logs a failed channel initialization and reports code 18301 to the login core's callback, if one
 * is set; the incoming message is ignored.
 */
package com.talletra.sdk.common.event

import android.util.Log

internal class ChannelLoginInitFailed(val loginCore: LoginCore) : (String) -> Unit {
    override fun invoke(msg: String) {
        Log.d("CHANNEL_TAG", "初始化失败")
        loginCore.callback?.loginFail(
            18301,
            "Initialization failed. Please check the network Settings"
        )
    }

}
