/*
 * Hands a value to isString under CHANNEL_AMOUNT, with a setter that writes into the shared
 * totalFee box.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

import kotlin.jvm.internal.Ref

internal class ChannelWPayAmountHandler(val totalFee: Ref.ObjectRef<String>) : (Any) -> Unit {
    override fun invoke(value: Any) {
        value.isString("CHANNEL_AMOUNT", ChannelWPayFeeSetter(totalFee))
    }
}
