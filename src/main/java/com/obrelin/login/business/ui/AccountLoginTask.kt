/*
 * Shows the shared loading dialog, then calls the repository login with the given account and
 * password.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginRepository

internal suspend inline fun accountLoginTask(
    account: String,
    password: String
) {
    UiUtils.dialog.show()
    LoginRepository.login(
        true, account, password
    )
}
