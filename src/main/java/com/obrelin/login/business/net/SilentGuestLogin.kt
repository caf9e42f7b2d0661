/*
 * Calling an instance runs UrlRequestController's loginByGuest and returns its result untyped.
 */
package com.obrelin.login.business.net

internal class SilentGuestLogin {

    suspend operator fun invoke(): Any? {
        return UrlRequestController.getInstance().loginByGuest()
    }
}
