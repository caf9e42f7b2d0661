/*
 * Handles a failed account-and-password login. It first closes the shared dialog, then picks a
 * follow-up by error code: an observer event, usually carrying the account, or the verify dialog
 * filled with the credentials.
 */
package com.obrelin.login.business.net

import android.os.Bundle
import com.obrelin.base.common.ObservableManager
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.ui.VerifyDialog

internal class LoginResultHandler(
    private val account: String,
    private val password: String
) {
    suspend fun onLoginError(code: Int, message: String?) {
        // The dialog is cancelled before the switch, so it closes even when the code matches no
        // case.
        UiUtils.dialog.cancel()
        when (code) {
            300 -> {
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_ACCOUNT_NULL", account
                )
            }

            301 -> {
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_PWD_ERROR", account
                )
            }
            // Code 334 raises no event. It opens the verify dialog, passing the account and
            // password in the bundle.
            334 -> {
                val bundle = Bundle()
                bundle.putString("USER_NAME", account)
                // 100 for an account given as an e-mail address, 1 otherwise
                bundle.putInt("TYPE", if (account.contains("@")) 100 else 1)
                bundle.putString("PASSWORD", password)
                VerifyDialog.show(bundle)
            }

            -1002,
            -1001,
            -1000 -> {
                // Only these three codes send the invalid event with a null payload. The else
                // branch sends the same event with the account.
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_USERNAME_PASSWORD_INVALID", null
                )
            }
            else -> {
                // Any code not listed above falls back here.
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_USERNAME_PASSWORD_INVALID", account
                )
            }
        }
    }
}
