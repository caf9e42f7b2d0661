/*
 * The session heartbeat: a timer runs SessionCheckTask every period, which keeps reportLoop
 * (PATCH /nppa/idle) going while a user is logged in; the server's interval sets the period.
 */
package com.obrelin.login.business.common

import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.lyLaunch
import java.util.Timer
import kotlinx.coroutines.Job

object SessionManager {
    var period: Long = 60_000
    var timer: Timer? = null
    private val scope = BaseCoroutineScope()
    private var report: Job? = null

    fun startTimer() {
        timer = Timer(true).apply { schedule(SessionCheckTask(), period, period) }
    }

    fun startReportLogin() {
        if (report?.isActive == true) return
        report = scope.lyLaunch { reportLoop() }
    }

    fun stopReportLogin() {
        timer?.cancel()
        timer = null
        report?.cancel()
    }
}
