/*
 * Writes a string into params under productName, replacing any earlier entry.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPayProductNamePut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("productName",value)
    }

}
