/*
 * Hands a value to isString under CHANNEL_PRODUCT_NAME, with a putter that records it as
 * productName in params.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

import java.util.LinkedHashMap

internal class ChannelWPayProductNameHandler(val params: LinkedHashMap<String, String>) : (Any) -> Unit {
    override fun invoke(value: Any) {
        value.isString("CHANNEL_PRODUCT_NAME",ChannelWPayProductNamePut(params))
    }

}
