/*
 * Names the registration, forgotten-password and bind-phone screens are called by; each is an
 * existing dialog or a forwarder to one.
 */
package com.obrelin.login.business.ui

import android.os.Bundle

/** E-mail registration, step 1. */
typealias RegisterDialog = RegisterEmailDialog

/** E-mail registration, step 2 (password). */
object RegisterNextStepDialog {
    fun show(extras: Bundle) = EmailRegisterPasswordDialog.showDialog(extras)
}

/** The forgotten-password hub. */
object ForgetPasswordDialog {
    fun show() = ForgetPwdMainDialog.showDialog()

    fun showDialog() = ForgetPwdMainDialog.showDialog()

    fun close() = ForgetPwdMainDialog.dismissDialog()
}

object PasswordRecovery {
    fun openForgetPassword() = ForgetPwdMainDialog.showDialog()
}

/** Account step of the security-question way, embedded in the hub. */
typealias ForgetPwdQuestionFragment = ForgetQuestionDialog

/** Bind phone before entering the game. */
typealias SessionLoginPage = BindPhoneFragment
