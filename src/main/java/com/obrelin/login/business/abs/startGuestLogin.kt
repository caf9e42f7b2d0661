/*
 * First step of a chain that runs the guest check, then handleGuestCheck, then
 * saveSessionAndLoginAsGuest; either failure handler along the way cancels the dialog shown here.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.net.GuestChainApi
import com.obrelin.login.business.net.handleWith

/**
 * Start guest login flow: show dialog, request the guest check and handle the response.
 */
internal suspend fun startGuestLogin() {
    UiUtils.getDialog().show()
    GuestChainApi.Factory.create().checkGuest().handleWith(
        failure = ::dismissDialogOnError,
        success = ::handleGuestCheck
    )
}
