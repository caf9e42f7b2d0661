/*
 * Delegates straight to LoginHelper.loginByAccount without showing the dialog or reporting.
 */
package com.obrelin.login.business

import com.obrelin.login.business.login.LoginHelper

@Suppress("NOTHING_TO_INLINE")
internal class SdkManagerApiGuestAction() {
    suspend fun execute() {
        LoginHelper.loginByAccount()
    }
}
