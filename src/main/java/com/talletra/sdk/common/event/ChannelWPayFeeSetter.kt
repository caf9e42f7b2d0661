/*
 * Stores the received string in the shared totalFee box, overwriting any earlier value.
 */
package com.talletra.sdk.common.event

import kotlin.jvm.internal.Ref

internal class ChannelWPayFeeSetter(val totalFee: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        totalFee.element = value
    }
}
