/*
 * EVENT_CREATE_ORDER: creates the union order, then hands the game's pay map and the order reply
 * to the channel's pay.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.net.UnionHttp
import com.talletra.sdk.common.widget.LoadingDialogHelper

class CreateOrderHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {
        // Every listener sees every event, so each one filters by name.
        if (eventModel.eventName() != "EVENT_CREATE_ORDER") return
        // Keys and values are turned into text, so a null value becomes "null"; a missing or
        // non-map payload ends the handler with no callback.
        val order = (eventModel.eventData() as? Map<*, *>)
            ?.entries?.associate { it.key.toString() to it.value.toString() } ?: return
        val core = LoginCore.instance
        UnionHttp.post("union/order", order, { code, msg ->
            LoadingDialogHelper.stopProgressDialog()
            // Order creation failed, so the loading dialog is closed and the server's code goes to
            // the game.
            core.forwardCallback.payFail(code, msg)
        }) { data ->
            val middleware = core.channelType?.let { ObjectManager.instance.getMiddleware(it) }
            if (middleware == null) {
                LoadingDialogHelper.stopProgressDialog()
                // 18304: the order exists, but no channel type is set or no middleware is
                // registered for it.
                core.forwardCallback.payFail(18304, "no channel logged in")
            } else {
                // The dialog stays open on this path; the pay map comes from the core's pending
                // params, not from this event's data.
                middleware.pay(core.pendingPayParams, data.toString())
            }
        }
    }
}
