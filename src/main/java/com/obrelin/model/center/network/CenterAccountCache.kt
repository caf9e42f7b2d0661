/*
 * Remembers the contact (phone or e-mail) that was the account's login name before a change, so
 * that the bind dialog renames the stored login history when its newest record still carries it.
 */
package com.obrelin.model.center.network

object CenterAccountCache {

    private var userName: String? = null
    private var needRefresh = false

    fun getUserName(): String? = userName

    fun saveUserName(contact: String) {
        userName = contact
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }
}
