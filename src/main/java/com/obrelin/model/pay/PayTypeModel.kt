/*
 * Describes one payment option row: its type code, display name, icon resource and a selection
 * flag that the adapter changes.
 */
package com.obrelin.model.pay

data class PayTypeModel(
    val type: Int = 0,

    val name: String = "",

    val icon: Int = -1,

    var isSelect: Boolean = false,
)
