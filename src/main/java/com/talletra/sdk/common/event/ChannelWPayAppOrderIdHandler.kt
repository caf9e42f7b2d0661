/*
 * Hands a value to isString under CHANNEL_APP_ORDER_ID, with a putter that records it as
 * appOrderId in params.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

import java.util.LinkedHashMap

internal class ChannelWPayAppOrderIdHandler(val params: LinkedHashMap<String, String>) : (Any) -> Unit {
    override fun invoke(value: Any) {
        value.isString("CHANNEL_APP_ORDER_ID",ChannelWPayAppOrderIdPut(params))
    }

}
