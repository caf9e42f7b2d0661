/*
 * First step of a chain that runs the guest check, then handleGuestCheck, then
 * saveSessionAndLoginAsGuest; either failure handler along the way cancels the dialog shown here.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.net.ly_ds_login2
import com.obrelin.login.business.net.ly_ds_login4

/**
 * Start guest login flow: show dialog, request the guest check and handle the response.
 */
internal suspend fun startGuestLogin() {
    UiUtils.getDialog().show()
    ly_ds_login4.ly_ds_login2_3.ly_ds_login2().ly_ds_login2().ly_ds_login2(
        failure = ::dismissDialogOnError,
        success = ::handleGuestCheck
    )
}
