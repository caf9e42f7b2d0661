/*
 * Other names the screens use for the one current-login store, LoginState: each member reads or
 * writes a LoginState field.
 */
package com.obrelin.login.business.common

/** PlayTimeManager's and the guest dialogs' name for the store of play times. */
typealias LoginConstance = LoginState

object LoginCache {
    fun saveUsername(name: String) { LoginState.userName = name }
    fun setUsername(name: String) { LoginState.userName = name }
    fun setAccount(name: String) { LoginState.userName = name }
    fun savePassword(password: String) { LoginState.password = password }
    fun setPassword(password: String) { LoginState.password = password }
    fun saveType(type: Int) { LoginState.loginType = type }
    fun setLoginType(type: Int) { LoginState.loginType = type }
    fun setUserType(type: Int) { LoginState.loginType = type }
    fun getLastUsername(): String = LoginState.userName
    fun loginType(): Int = LoginState.loginType
    fun cachedAccount(): String = LoginState.lastAccount
    fun setLoginAccount(account: String) { LoginState.lastAccount = account }
}

object LoginStore {
    fun getPendingPhone(): String = LoginState.lastAccount
    fun setPendingPhone(phone: String) { LoginState.lastAccount = phone }
    fun setAccount(name: String) { LoginState.userName = name }
    fun setPassword(password: String) { LoginState.password = password }
    fun setLoginStatus(type: Int) { LoginState.loginType = type }
}

/** Clears what was typed for the login just finished. */
object LoginDataCleaner {
    fun clean() {
        LoginState.userName = ""
        LoginState.password = ""
        LoginState.lastAccount = ""
    }
}

object CommonHelper {
    val sdkManager: com.obrelin.login.business.SdkManagerApi
        get() = com.obrelin.login.business.SdkManager.getInstance()
}
