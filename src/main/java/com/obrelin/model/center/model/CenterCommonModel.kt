/*
 * One row of the center's lists: type is the row id (also the main grid's view type), name the
 * label, icon an icon resource or, on the main header, the bind flag, info the value shown beside
 * the label.
 */
package com.obrelin.model.center.model

data class CenterCommonModel(
    var type: Int = 0,
    var name: String? = null,
    var icon: Int = 0,
    var info: String? = null
)
