/*
 * The names the login flow and the screens use for the login pages. Each is an existing dialog
 * under another name; where the method name differs, a small forwarder.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.provider.common.isPhoneConfig

/** Login page shown when accounts are remembered. */
typealias LoginEntryPage = LoginHistoryDialog

typealias HistoryLoginDialog = LoginHistoryDialog

/** Quick login from the newest history entry. */
typealias QuickLoginPage = AutoLoginDialog

/** Account page of the e-mail config. */
typealias AccountLoginPage = LoginAccountDialog

/** Phone page (SMS login); reset closes it. */
object PhoneLoginPage {
    fun show() = SmsLoginDialog.show()

    fun reset() = SmsLoginDialog.hide()
}

object PhoneLoginDialog {
    fun showDialog() = SmsLoginDialog.show()
}

object LoginTransferDialog {
    fun show() = TransferLoginDialog.showDialog(null)
}

/** Main login page of the current config: the phone page, else the account page. */
object LoginMainDialog {
    fun show() {
        if (isPhoneConfig()) SmsLoginDialog.show() else LoginAccountDialog.show()
    }
}

/** Same as [LoginMainDialog], under the names the transfer and reset screens call. */
object LoginDialog {
    fun show() = LoginMainDialog.show()

    fun showDialog() = LoginMainDialog.show()
}

/** Account + password page: the username-or-phone page under phone config, else the account hub. */
object AccountLoginDialog {
    fun show() {
        if (isPhoneConfig()) SdkLoginDialog.show() else LoginAccountDialog.show()
    }

    fun showDialog() = show()
}

/** Account hub after a root registration. */
object RootLoginDialog {
    fun showDialog() = LoginAccountDialog.show()
}

object PhoneLoginNavigator {
    fun navigate(level: Int) = SmsLoginDialog.show()
}

object PwdLoginNavigator {
    fun navigate(level: Int) = AccountLoginDialog.show()
}

/** Closes every open login page. */
object LoginPages {
    fun clear() = DialogManager.getInstance().finishAllDialog()
}

/** "Came from history" routing state that the history page writes and the account pages read. */
object LoginHistoryRoute {
    fun reset() {
        AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", false)
        AppPrefsUtils.putString("HISTORY_USER_NAME", "")
    }
}

object LoginUi {
    val loginHistory = LoginHistoryRoute
}

/** Leaves an account page for the remembered accounts. */
object AccountHistory {
    fun clear() {
        LoginHistoryRoute.reset()
        LoginHistoryDialog.show()
    }
}

/** After quick login was cancelled: back to the remembered accounts. */
object LoginPageHolder {
    fun resetAutoLogin() = LoginHistoryDialog.show()
}
