/*
 * The sign-in managers' answer to a sign-in page: a token goes to the login core through the
 * manager's bind (a login with it, or, from account management, a bind to the current account);
 * a cancelled sign-in leaves the screen that started it, and with none left the login page opens
 * again.
 */
package com.obrelin.model

import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.login.LoginFlow
import standin.StandInSignInPage

internal fun signInResult(isBind: Boolean, bind: suspend (SdkManager, String) -> Unit) =
    object : StandInSignInPage.Result {
        override fun onToken(token: String) {
            val api = SdkManager.getInstance()
            api.scope.lyLaunch { bind(api, token) }
        }

        override fun onCancel() {
            if (!isBind && DialogManager.getInstance().currentDialog() == null) {
                LoginFlow.startLogin()
            }
        }
    }
