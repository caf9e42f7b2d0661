/*
 * Sends one login report. On success it adopts the server interval and starts the session timer if
 * none is running; on failure it only shows a toast.
 */
package com.obrelin.login.business.common

import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.net.LoginService
import com.obrelin.login.business.net.handleResponse

suspend fun reportLoop() {

    LoginService.getApi().reportLogin()
        .handleResponse(show = true, onError = { code, msg ->
            BaseConstance.activity?.let {
                BaseConstance.loggerManager?.showToast(it, "code:$code,msg:$msg")
            }
        }) {
            BaseConstance.activity?.let { activity ->
                BaseConstance.loggerManager?.showToast(activity, "数据上报成功")
            }

            // Intervals above 4 become milliseconds, so 10 gives 10000; smaller values keep the
            // current period.
            if (it.interval > 4) {
                SessionManager.period = it.interval * 1000
            }
            if (SessionManager.timer == null) {
                SessionManager.startTimer()
            }
        }
}
