/*
 * EVENT_CONFIG: union login. The channel's credentials become the union session, openId and
 * play-time settings.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.packId
import com.talletra.sdk.common.net.UnionHttp

class UnionLoginHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() != "EVENT_CONFIG") return
        // A non-map payload stops the login silently, with no failure callback.
        val data = eventModel.eventData() as? Map<*, *> ?: return
        // A missing channel or channelAuthInfo becomes the text "null", not an empty string.
        val fields = mapOf(
            "channel" to data["channel"].toString(),
            "channelAuthInfo" to data["channelAuthInfo"].toString(),
            "appId" to (appId ?: ""),
            "packId" to (packId ?: "")
        )
        // Failures go to the core's callback with the server code; replies go to
        // unionLoginSucceed, the same path the auth handler uses.
        UnionHttp.post("union/login", fields, { code, msg ->
            LoginCore.instance.callback?.loginFail(code, msg)
        }, ::unionLoginSucceed)
    }
}
