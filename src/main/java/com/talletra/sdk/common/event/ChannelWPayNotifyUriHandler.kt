/*
 * Hands a value to isString under CHANNEL_NOTIFY_URL, with a putter that encodes it into params as
 * notifyUri.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

import java.util.LinkedHashMap

internal class ChannelWPayNotifyUriHandler(val params: LinkedHashMap<String, String>) : (Any) -> Unit {
    override fun invoke(value: Any) {
        value.isString("CHANNEL_NOTIFY_URL",ChannelWPayNotifyUriPut(params))
    }

}
