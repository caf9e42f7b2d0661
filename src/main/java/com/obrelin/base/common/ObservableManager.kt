/*
 * Keeps one process-wide observer list. addIfAbsent makes a second registration of the same
 * observer deliver only once. The copy-on-write list lets an observer add or remove observers
 * during delivery without breaking the loop.
 */
package com.obrelin.base.common

import android.os.Handler
import android.os.Looper
import com.obrelin.base.design.Observer
import java.util.concurrent.CopyOnWriteArrayList

/** SDK event bus: notifyObservers delivers an event to every registered observer on the main thread. */
class ObservableManager private constructor() {

    private val observers = CopyOnWriteArrayList<Observer>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addObserver(observer: Observer) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    fun notifyObservers(eventKey: String, value: Any?) {
        val task = Runnable { observers.forEach { it.notifyUpdate(eventKey, value) } }
        // On the main thread, delivery finishes before notifyObservers returns. From other threads
        // it is posted and happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
    }

    companion object {
        private val instance = ObservableManager()

        @JvmStatic
        fun getInstance(): ObservableManager = instance
    }
}
