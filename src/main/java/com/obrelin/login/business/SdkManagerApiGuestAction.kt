/*
 * Delegates straight to the guest login chain (startGuestLogin) without showing the dialog or reporting.
 */
package com.obrelin.login.business

import com.obrelin.login.business.abs.startGuestLogin

internal class SdkManagerApiGuestAction {
    suspend fun execute() {
        startGuestLogin()
    }
}
