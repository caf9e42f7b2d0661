/*
 * Writes a string into params under userId, replacing any previous value.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPayUserIdPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("userId",value)
    }

}
