/*
 * The server time in milliseconds; reply of GET /server/ts.
 */
package com.obrelin.login.business.bean

data class TimeEntity(var ts: Long = 0)
