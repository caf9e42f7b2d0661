/*
 * EVENT_TIME_DIALOG: the once-per-login warning with the minutes of play left (timer thread).
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.R
import com.talletra.sdk.common.ex.isShowTimeDialog
import com.talletra.sdk.common.ex.remain
import com.talletra.sdk.common.utils.hintDialog

class ShowTimeDialog : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() != "EVENT_TIME_DIALOG" || !isShowTimeDialog) return
        // Cleared before the activity check, so if no activity is current, this login's warning is
        // lost.
        isShowTimeDialog = false
        val context = LoginCore.instance.currentActivity() ?: return
        // Rounds seconds up to minutes: 61 s gives 2, 60 gives 1, and null gives 0.
        val minutes = ((remain ?: 0) + 59) / 60
        hintDialog(context.getString(R.string.antiaddiction_timeLeft).replace("XX", minutes.toString())) {}
    }
}
