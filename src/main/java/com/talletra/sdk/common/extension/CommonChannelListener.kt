/*
 * Generic channel hook with loose params and an optional success/fail callback.
 */
package com.talletra.sdk.common.extension

interface CommonChannelListener {
    fun common(params: Any?, stateCall: CommonStateCall? = null)
}
