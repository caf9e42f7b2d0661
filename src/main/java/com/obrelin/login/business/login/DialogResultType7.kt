/*
 * Dismisses the shared UI dialog; if code is 334 it opens LoginTokenDialog with the token and type
 * 7.
 */
package com.obrelin.login.business.login

import android.os.Bundle
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.ui.LoginTokenDialog

suspend fun dialogResultType7(token: String, code: Int) {
    UiUtils.dialog.cancel()
    if (code == 334) {
        LoginTokenDialog.show(Bundle().apply {
            putString("TOKEN", token)
            putInt("TYPE", 7)
        })
    }
}
