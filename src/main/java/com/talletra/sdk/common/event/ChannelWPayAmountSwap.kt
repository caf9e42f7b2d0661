/*
 * Saves the old totalFee into amountWeb before storing the new string, so the previous value
 * survives the swap.
 */
package com.talletra.sdk.common.event

import kotlin.jvm.internal.Ref

internal class ChannelWPayAmountSwap(val amountWeb: Ref.ObjectRef<String>, val totalFee: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        amountWeb.element = totalFee.element
        totalFee.element = value
    }
}
