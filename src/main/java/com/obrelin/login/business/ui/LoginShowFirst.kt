/*
 * Shows the UiUtils dialog before ticking the agreement checkbox, then suspends in
 * LoginManager.login with the transfer dialog's isCenter flag.
 */
package com.obrelin.login.business.ui

import android.widget.CheckBox

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginManager

internal suspend fun loginShowFirst(
	checkbox: CheckBox,
	dialog: TransferLoginDialog,
	account: String,
	password: String
) {
	UiUtils.getDialog().show()
	checkbox.isChecked = true
	LoginManager.login(
		isCenter = dialog.isCenter,
		account,
		password
	)
}
