/*
 * Holds one shared payment listener and an idle/waiting flag. register stores the listener and
 * resets the flag to idle, markWaiting sets it to waiting, and complete forwards a result to the
 * listener and then clears the stored values.
 */
package com.obrelin.model.pay

class PayLifeCycleManager {

    companion object {
        val instance by lazy { PayLifeCycleManager() }
    }

    private val stateIdle = 0
    private val stateWaiting = 10

    private var state = stateIdle
    private var code = -1
    private var extra = -1
    private var message = ""

    private lateinit var listener: ((Int, String, Int) -> Unit)

    fun isIdle(): Boolean {
        return state == stateIdle
    }

    fun markWaiting() {
        state = stateWaiting
    }

    fun complete(code: Int, msg: String, extra: Int) {
        this.code = code
        this.message = msg
        this.extra = extra
        // register must be called first, or reading the lateinit listener throws; complete itself
        // never moves the state back to idle.
        this.listener.invoke(this.code, this.message, this.extra)
        this.code = -1
        this.message = ""
        this.extra = -1
    }

    fun register(listener: ((Int, String, Int) -> Unit)) {
        this.state = stateIdle
        this.listener = listener
    }
}
