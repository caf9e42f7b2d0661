/*
 * Forwards a login type and its optional payload, unchanged, to LoginHelper.handleLoginType.
 */
package com.obrelin.login.business

import com.obrelin.login.business.login.LoginHelper

internal class SdkManagerApiTypeAction(
    private val type: Int,
    private val payload: Any?
) {
    suspend fun execute() {
        LoginHelper.handleLoginType(type, payload)
    }
}
