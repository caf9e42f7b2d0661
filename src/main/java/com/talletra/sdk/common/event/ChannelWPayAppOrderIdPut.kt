/*
 * Writes a string into the shared params map as appOrderId, replacing any earlier entry.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPayAppOrderIdPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("appOrderId",value)
    }

}
