/*
 * Stores the guest play time and starts its countdown.
 */
package com.obrelin.login.business.login

import com.obrelin.login.business.bean.GuestPlayTime
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.PlayTimeManager

internal object GuestPlayTimeHandler {
    suspend operator fun invoke(playTime: GuestPlayTime) {
        LoginState.guestPlayTime = playTime
        PlayTimeManager.startGuest()
    }
}
