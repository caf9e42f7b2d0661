package com.obrelin.base.design

/** Receiver of ObservableManager events. */
interface Observer {
    fun notifyUpdate(eventKey: String, info: Any?)
}
