/*
 * Ends play when the game-time event fires: shows the time-left notice with its XX placeholder set
 * to 0, and the dialog block clears the session and reports logoutSucceed with LyType.NO_TIME.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.R
import com.talletra.sdk.common.ex.isShowTimeDialog
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.utils.hintDialog

class GameTimeFinish : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() == "EVENT_TIME_GAME_FINISH") {
            val context = LoginCore.instance.core().currentActivity()
            if (context != null ) {
                val content = context.getString(R.string.antiaddiction_timeLeft)?.replace("XX", "0")
                if (content != null) {
                    hintDialog(content) {
                        val login = LoginCore.instance
                        login.core().clearSession()
                        login.core().callback()?.run {
                            logoutSucceed(LyType.NO_TIME)
                        }
                    }
                }
            }
            // Reset even when no activity exists, so the flag never stays set after this event.
            isShowTimeDialog = false
        }
    }
}
