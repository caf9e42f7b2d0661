/*
 * Writes a string into the shared params map as currencyCode, replacing any earlier entry.
 */
package com.talletra.sdk.common.event

import java.util.LinkedHashMap

internal class ChannelWPayCurrencyCodePut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("currencyCode",value)
    }

}
