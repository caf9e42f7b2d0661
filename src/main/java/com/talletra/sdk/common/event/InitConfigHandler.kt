/*
 * EVENT_INIT_CONFIG: chooses the union server; its base URL is the union_url setting of the
 * app's server_config.properties, unless one was set already.
 */
package com.talletra.sdk.common.event

import android.util.Log
import com.talletra.sdk.common.ex.unionUrl
import java.util.Properties

class InitConfigHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() != "EVENT_INIT_CONFIG" || unionUrl != null) return
        val activity = LoginCore.instance.currentActivity() ?: return
        try {
            val settings = Properties()
            activity.assets.open("server_config.properties").use { settings.load(it) }
            unionUrl = settings.getProperty("union_url")
        } catch (e: Exception) {
            Log.e("CHANNEL_TAG", "server_config.properties unreadable", e)
        }
    }
}
