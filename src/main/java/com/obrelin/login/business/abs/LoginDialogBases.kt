/*
 * The names the login screens give their base, LoginDialogBase, and the base's shared closing,
 * guest and agreement actions.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.ui.PrivacyDialog

typealias AbsLoginDialog = LoginDialogBase

typealias BaseLoginDialog = LoginDialogBase

typealias BaseTipDialog = LoginDialogBase

typealias BaseDialog = LoginDialogBase

/** Closes the login UI and reports the cancel to the host. */
fun LoginDialogCore.onClose() {
    DialogManager.getInstance().finishAllDialog()
    onLoginFailed()
}

fun LoginDialogCore.closeLogin() = onClose()

fun LoginDialogCore.handleClose() = onClose()

/** Closes this dialog only. */
fun LoginDialogCore.closeDialog() = DialogManager.getInstance().finishDialog(this)

fun LoginDialogCore.dismissAllDialog() = DialogManager.getInstance().finishAllDialog()

/** Leaves this screen for the login page. */
fun LoginDialogCore.backToLogin() {
    DialogManager.getInstance().finishDialog(this)
    LoginFlow.startLogin()
}

/** Runs outside this dialog's scope, which ends when the dialog, dismissed first, is destroyed. */
fun LoginDialogCore.onGuestLogin() {
    SdkManager.getInstance().scope.lyLaunch { startGuestLogin() }
}

/** Asks the user to accept the agreement, then runs [onAgree]. */
fun LoginDialogCore.showAgreementTips(onAgree: () -> Unit) {
    PrivacyDialog.show().setListener(onAgree)
}
