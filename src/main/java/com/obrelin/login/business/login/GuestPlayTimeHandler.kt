/*
 * Passes guest play time data unchanged to PlayTimeReporter.report.
 */
package com.obrelin.login.business.login

import com.obrelin.login.business.bean.GuestPlayTime

internal object GuestPlayTimeHandler {
    suspend operator fun invoke(playTime: GuestPlayTime) {
        PlayTimeReporter.report(playTime)
    }
}
