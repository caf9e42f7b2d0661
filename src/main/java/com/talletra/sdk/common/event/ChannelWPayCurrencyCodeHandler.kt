/*
 * Hands a value to isString under CHANNEL_CURRENCY_CODE, with a putter that records it as
 * currencyCode in params.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

import java.util.LinkedHashMap

internal class ChannelWPayCurrencyCodeHandler(val params: LinkedHashMap<String, String>) : (Any) -> Unit {
    override fun invoke(value: Any) {
        value.isString("CHANNEL_CURRENCY_CODE",ChannelWPayCurrencyCodePut(params))
    }

}
