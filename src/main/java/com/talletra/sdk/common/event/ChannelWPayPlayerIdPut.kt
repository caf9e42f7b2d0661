/*
 * Writes a string into params under playerId, replacing any previous value.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPayPlayerIdPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("playerId",value)
    }

}
