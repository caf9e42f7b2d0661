/*
 * Handles a failed token login with the same code-to-action mapping as the account handler. Every
 * branch passes the token where that handler passes the account, and code 334 opens the verify
 * dialog without a password.
 */
package com.obrelin.login.business.net

import android.os.Bundle
import com.obrelin.base.common.ObservableManager
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.ui.VerifyDialog

internal class TokenLoginResultHandler(
    private val token: String
) {
    suspend fun onLoginError(code: Int, message: String?) {
        // Cancelled before the switch, so the dialog closes for every code, listed or not.
        UiUtils.dialog.cancel()
        when (code) {
            300 -> {
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_ACCOUNT_NULL", token
                )
            }

            301 -> {
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_PWD_ERROR", token
                )
            }
            334 -> {
                // The bundle holds only TOKEN and TYPE 0. No USER_NAME or PASSWORD keys are set,
                // unlike the account handler.
                val bundle = Bundle()
                bundle.putString("TOKEN", token)
                bundle.putInt("TYPE", 0)
                VerifyDialog.show(bundle)
            }

            -1002,
            -1001,
            -1000 -> {
                // Only these three codes send a null payload. Every other code sends the token.
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_USERNAME_PASSWORD_INVALID", null
                )
            }
            else -> {
                ObservableManager.getInstance().notifyObservers(
                    "EVENT_LOGIN_CACHE_USERNAME_PASSWORD_INVALID", token
                )
            }
        }
    }
}
