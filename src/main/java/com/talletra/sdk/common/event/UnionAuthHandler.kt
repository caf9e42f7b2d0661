/*
 * EVENT_AUTH_INO: the account info of a session the game registered (appRegister); continues like
 * union login.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.packId
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.net.UnionHttp

class UnionAuthHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() != "EVENT_AUTH_INO") return
        val fields = mapOf("session" to (session ?: ""), "appId" to (appId ?: ""), "packId" to (packId ?: ""))
        UnionHttp.post("union/auth", fields, { code, msg ->
            LoginCore.instance.callback?.loginFail(code, msg)
        }, ::unionLoginSucceed)
    }
}
