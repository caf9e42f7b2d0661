package com.obrelin.base.bean

/**
 * One stored login-history record (Gson field names are the storage format). Fields are plain
 * JVM fields so callers can use both the property and the setter form.
 */
class LoginHistoryData(
    @JvmField var username: String,
    @JvmField var password: String,
    @JvmField var token: String,
    @JvmField var iToken: String,
    @JvmField var time: Long,
    @JvmField var type: Int,
) {
    @JvmField
    var isLastLogin: Boolean = true

    fun setPassword(password: String) {
        this.password = password
    }

    fun setToken(token: String) {
        this.token = token
    }

    fun setLastLogin(lastLogin: Boolean) {
        isLastLogin = lastLogin
    }
}
