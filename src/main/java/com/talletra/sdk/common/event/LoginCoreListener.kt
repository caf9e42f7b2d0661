/*
 * Hears the result of a channel's init. Success is not passed on: the channel reports it to the
 * game itself.
 */
package com.talletra.sdk.common.event

import android.util.Log

class LoginCoreListener(private val core: LoginCore) {

    fun initFail(code: Int, msg: String) {
        core.forwardCallback.initFail(code, msg)
    }

    fun initSucceed() {
        Log.d("CHANNEL_TAG", "channel init succeed")
    }
}
