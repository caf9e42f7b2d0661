/*
 * Closes the shared UI dialog, then shows LoginTokenDialog carrying the token and type 10 only for
 * code 334.
 */
package com.obrelin.login.business.login

import android.os.Bundle
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.ui.LoginTokenDialog

suspend fun dialogResultType10(token: String, code: Int) {
    UiUtils.dialog.cancel()
    if (code == 334) {
        LoginTokenDialog.show(Bundle().apply {
            putString("TOKEN", token)
            putInt("TYPE", 10)
        })
    }
}
