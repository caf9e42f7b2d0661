/*
 * Pairs an event name with optional data, for EventCenter to hand to every registered listener.
 */
package com.talletra.sdk.common.event

class EventMessage(private val name: String, private val data: Any? = null) : EventCenter.EventModel {
    override fun eventName(): String = name

    override fun eventData(): Any? = data
}
