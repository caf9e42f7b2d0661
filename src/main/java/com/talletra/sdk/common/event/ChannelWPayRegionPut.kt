/*
 * Writes a string into params under region, replacing any previous value.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPayRegionPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("region",value)
    }

}
