/*
 * Listens for EVENT_CHANGE_ACCOUNT and, only while a session exists, shows an AccountDialog on the
 * current activity whose logout action calls channelLogout(null).
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.ui.AccountDialog

class ChangeAccount : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        if (eventModel.eventName() == "EVENT_CHANGE_ACCOUNT" && session != null) {
            val dialog = AccountDialog()
            dialog.setOnLogout {
                LoginCore.instance.core().channelLogout(null)
            }
            val currentActivity = LoginCore.instance.core().currentActivity()
            if (currentActivity != null) {
                // Without a current activity nothing is shown and the event is dropped.
                dialog.show(currentActivity.fragmentManager, AccountDialog::class.java.getName())
            }
        }
    }
}
