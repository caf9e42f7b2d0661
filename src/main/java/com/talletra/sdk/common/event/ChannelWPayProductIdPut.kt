/*
 * Writes a string into params under productId, replacing any earlier entry.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPayProductIdPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("productId",value)
    }

}
