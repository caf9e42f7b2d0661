/*
 * Hands a value to isString under CHANNEL_SIGN, with a putter that records it as sign in params.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

import java.util.LinkedHashMap

internal class ChannelWPaySignHandler(val params: LinkedHashMap<String, String>) : (Any) -> Unit {
    override fun invoke(value: Any) {
        value.isString("CHANNEL_SIGN",ChannelWPaySignPut(params))
    }

}
