/*
 * In-process event bus: every dispatched message goes to all registered listeners, synchronously
 * on the dispatching thread.
 */
package com.talletra.sdk.common.event

import java.util.concurrent.CopyOnWriteArrayList

class EventCenter {

    companion object {
        val instance: EventCenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventCenter() }
    }

    interface EventListener {
        fun onEvent(eventModel: EventModel)
    }

    interface EventModel {
        fun eventName(): String
        fun eventData(): Any?
    }

    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun register(listener: EventListener) {
        listeners.add(listener)
    }

    fun dispatchEvent(model: EventModel) {
        listeners.forEach { it.onEvent(model) }
    }
}
