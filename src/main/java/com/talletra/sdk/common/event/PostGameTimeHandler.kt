/*
 * EVENT_POST_GAME_TIME: reports the play time left to the union server (timer thread).
 */
package com.talletra.sdk.common.event

import android.util.Log
import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.net.UnionHttp

class PostGameTimeHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() != "EVENT_POST_GAME_TIME") return
        // Without a remain entry nothing is sent; its value goes out as text.
        val remain = (eventModel.eventData() as? Map<*, *>)?.get("remain")?.toString() ?: return
        // A missing session, openId or appId is sent as an empty string rather than left out.
        val fields = mapOf(
            "session" to (session ?: ""), "openId" to (openId ?: ""), "appId" to (appId ?: ""), "remain" to remain
        )
        // Failures are only logged and a success is ignored, so this report is never retried.
        UnionHttp.post("union/time", fields, { code, msg ->
            Log.e("CHANNEL_TAG", "play time report failed: $code $msg")
        }) {}
    }
}
