/*
 * Registered slots that no event of this program is routed to.
 */
package com.talletra.sdk.common.event

class SpareEventHandler : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}

typealias EventHandler7 = SpareEventHandler
typealias EventHandler8 = SpareEventHandler
typealias EventHandler9 = SpareEventHandler
typealias EventHandler12 = SpareEventHandler
typealias EventHandler13 = SpareEventHandler
typealias EventHandler16 = SpareEventHandler
