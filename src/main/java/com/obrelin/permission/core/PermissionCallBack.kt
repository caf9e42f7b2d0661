package com.obrelin.permission.core

/** Answer of the privacy/permission prompt; agreementClick names the tapped agreement tag. */
interface PermissionCallBack {
    fun succeed()
    fun fail()
    fun agreementClick(name: String)
}
