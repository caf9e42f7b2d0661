/*
 * Reply of the guest check: is_visitor 1 when the device's account is a guest.
 */
package com.obrelin.login.business.bean

data class CheckGuest(var is_visitor: Int = 0)
