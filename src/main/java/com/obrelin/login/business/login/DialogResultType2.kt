/*
 * Cancels the shared UI dialog for every code; only code 334 then opens LoginTokenDialog with the
 * token and type 2.
 */
package com.obrelin.login.business.login

import android.os.Bundle
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.ui.LoginTokenDialog

suspend fun dialogResultType2(token: String, code: Int) {
    UiUtils.dialog.cancel()
    if (code == 334) {
        LoginTokenDialog.show(Bundle().apply {
            putString("TOKEN", token)
            putInt("TYPE", 2)
        })
    }
}
