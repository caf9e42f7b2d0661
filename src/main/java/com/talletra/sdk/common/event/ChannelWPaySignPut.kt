/*
 * Writes a string into params under sign, replacing any previous sign.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPaySignPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("sign",value)
    }

}
