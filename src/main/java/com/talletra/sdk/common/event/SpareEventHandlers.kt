/*
 * Registered slots that no event of this program is routed to.
 */
package com.talletra.sdk.common.event

class EventHandler7 : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}

class EventHandler8 : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}

class EventHandler9 : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}

class EventHandler12 : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}

class EventHandler13 : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}

class EventHandler16 : EventCenter.EventListener {
    override fun onEvent(eventModel: EventCenter.EventModel) {}
}
