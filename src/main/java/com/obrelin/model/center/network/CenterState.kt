/*
 * Set when a bind or change finished in the security settings, so that the next successful load
 * there also refreshes the main screen's bind text.
 */
package com.obrelin.model.center.network

object CenterState {

    @Volatile
    private var pending = false

    fun isPending(): Boolean = pending

    fun setPending(pending: Boolean) {
        this.pending = pending
    }
}
