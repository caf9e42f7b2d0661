/*
 * Ticks the agreement checkbox, shows the UiUtils dialog, ticks the checkbox again, then suspends
 * in LoginManager.login with the dialog's isCenter flag.
 */
package com.obrelin.login.business.ui

import android.widget.CheckBox

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginManager

internal suspend fun loginCheckedFirst(
	checkbox: CheckBox,
	dialog: TransferLoginDialog,
	account: String,
	password: String
) {
	checkbox.isChecked = true
	UiUtils.getDialog().show()
	checkbox.isChecked = true
	LoginManager.login(
		isCenter = dialog.isCenter,
		account,
		password
	)
}
