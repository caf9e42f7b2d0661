/*
 * Checks a CheckGuest result: non-visitors get a toast asking for account login, while visitors
 * send a guest login request whose success stores session and token, then logs in as a guest.
 */
package com.obrelin.login.business.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.bean.CheckGuest
import com.obrelin.login.business.net.GuestApi
import com.obrelin.login.business.net.ResponseHandler
import com.obrelin.provider.common.getSdkString

internal object GuestCheckLogin {
    suspend operator fun invoke(guest: CheckGuest) {
        // Any value other than 1, including 0, takes the toast branch.
        if (guest.is_visitor != 1) {
            ToastUtils.showShort(getSdkString(R.string.login_guest_login_with_account))
        } else {
            val call = GuestApi.instance.guestLogin()
            // On failure the only effect is cancelling UiUtils.dialog.
            ResponseHandler.handle(call, onFailure = { code, msg ->
                UiUtils.dialog.cancel()
            }) { auth ->
                BaseConstance.user_app_session = auth.app_session
                BaseConstance.user_app_token = auth.access_token
                // Runs only after session and token are stored.
                LoginHelper.getUserDetailInfo(UserType.TYPE_USER_GUEST)
            }
        }
    }
}
