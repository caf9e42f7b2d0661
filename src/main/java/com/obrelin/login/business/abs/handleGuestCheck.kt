/*
 * Success handler for the guest check: only a visitor account goes on to a second request, whose
 * success saves the session and whose failure cancels the dialog.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.bean.CheckGuest
import com.obrelin.login.business.net.GuestChainApi
import com.obrelin.login.business.net.handleWith
import com.obrelin.provider.common.getSdkString

/** Continue with the guest login only if the account is a visitor, otherwise ask for an account login. */
internal suspend fun handleGuestCheck(data: CheckGuest) {
    // Any value other than 1, including 0, closes the spinner and asks for an account login.
    if (data.is_visitor != 1) {
        UiUtils.getDialog().cancel()
        ToastUtils.showShort(getSdkString(R.string.login_guest_login_with_account))
        return
    }
    GuestChainApi.Factory.create().guestLogin()
        .handleWith(failure = ::dismissDialogOnGuestError, success = ::saveSessionAndLoginAsGuest)
}
