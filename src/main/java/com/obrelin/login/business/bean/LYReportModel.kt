/*
 * Holds one interval value, zero by default, with mutable field.
 */
package com.obrelin.login.business.bean

data class LYReportModel @JvmOverloads constructor
    (
    var interval: Long = 0
)
