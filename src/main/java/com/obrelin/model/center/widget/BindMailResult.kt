/*
 * Holds the one pending answer of a bind-email request made for the game (DSCenterManager
 * .showBindEmail); the bind-email dialog invokes it with true after a bind, or false when it
 * closes otherwise, then clears it.
 */
package com.obrelin.model.center.widget

object BindMailResult {

    private var callback: ((Boolean) -> Unit)? = null

    fun getCallback(): ((Boolean) -> Unit)? = callback

    fun setCallback(callback: ((Boolean) -> Unit)?) {
        this.callback = callback
    }
}
