/*
 * Registered slots that no event of this program is routed to.
 */
package com.talletra.sdk.common.event

class SpareEventHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}
