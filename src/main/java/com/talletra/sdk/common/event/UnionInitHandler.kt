/*
 * EVENT_INIT: SDK activation on the union server, which answers the H5 pay domain and the
 * real-name settings. Channel init does not wait for it.
 */
package com.talletra.sdk.common.event

import android.util.Log
import com.talletra.sdk.common.ex.WX_APP_ID
import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.packId
import com.talletra.sdk.common.ex.verifyLimitLevel
import com.talletra.sdk.common.ex.verifyMode
import com.talletra.sdk.common.ex.wpDomain
import com.talletra.sdk.common.net.UnionHttp

class UnionInitHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() != "EVENT_INIT") return
        val fields = mapOf("appId" to (appId ?: ""), "packId" to (packId ?: ""), "deviceType" to "android")
        UnionHttp.post("union/init", fields, { code, msg ->
            Log.e("CHANNEL_TAG", "union init failed: $code $msg")
        }) { data ->
            wpDomain = data.optString("wpDomain")
            verifyMode = data.optInt("verifyMode")
            verifyLimitLevel = data.optInt("verifyLimitLevel")
            WX_APP_ID = data.optString("WX_APP_ID")
        }
    }
}
