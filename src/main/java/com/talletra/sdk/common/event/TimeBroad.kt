/*
 * EVENT_POST_GAME_INTERVAL: logs each tick of the play timer with the time left.
 */
package com.talletra.sdk.common.event

import android.util.Log
import com.talletra.sdk.common.ex.remain

class TimeBroad : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() == "EVENT_POST_GAME_INTERVAL") {
            Log.d("CHANNEL_TAG", "play time left: $remain s")
        }
    }
}
