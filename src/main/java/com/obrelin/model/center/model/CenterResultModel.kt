/*
 * Success payload of every account-center call: the reply's data field as text (often JSON).
 */
package com.obrelin.model.center.model

data class CenterResultModel(val data: String = "")
