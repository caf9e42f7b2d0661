/*
 * Sends the email-registration password request and decides where the user goes next. invoke
 * suspends, so it must run inside a coroutine. Its result goes to apiObserver, whose process
 * callback cancels UiUtils.dialog.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.common.saveLoginInfo
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.apiObserver

internal class RegisterClickCoroutine(
    private val email: String,
    private val password: String,
    private val code: String,
    private val isRoot: Boolean?
) {

    suspend fun invoke() {
        val emailRegisterPasswd = LoginRepository.getInstance().getEmailRegisterPasswd(
            email,
            password,
            code
        )
        emailRegisterPasswd.apiObserver(
            process = {
                UiUtils.dialog.cancel()
            },
            success = {
                //上报自定义操作
                GamerCenterUtils.reportCustom("pwd_set", null, null, null)
                if (isRoot == true) {
                    // In the root flow, email and password are saved as login info before all
                    // dialogs close and RootLoginDialog opens.
                    saveLoginInfo(email, password)
                    DialogManager.instance.finishAllDialog()
                    RootLoginDialog.showDialog()
                } else {
                    // A null isRoot also lands here. Dialogs close, then auto-login is enabled
                    // with email and password.
                    DialogManager.instance.finishAllDialog()
                    LoginManager.setAutoLogin(true, email, password)
                }
            }
        )
    }
}
