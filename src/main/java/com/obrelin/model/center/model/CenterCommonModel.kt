/*
 * One row of the center's lists: a is the row id (also the main grid's view type), b the label,
 * c an icon resource or, on the main header, the bind flag, d the value shown beside the label.
 */
package com.obrelin.model.center.model

data class CenterCommonModel(
    var a: Int = 0,
    var b: String? = null,
    var c: Int = 0,
    var d: String? = null
) {
    /** The main grid's name for a. */
    val type: Int
        get() = a
}
