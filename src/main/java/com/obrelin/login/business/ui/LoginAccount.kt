/*
 * Email-mode submit: shows the progress dialog, then passes the account and secret to
 * LoginManager.loginAccount with false as the first argument.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginManager

//邮箱账号密码登录
suspend fun GuestUpgradeDialog.loginAccount(account: String, secret: String) {
    UiUtils.getDialog().show()

    LoginManager.loginAccount(
        false,
        account,
        secret
    )
}
