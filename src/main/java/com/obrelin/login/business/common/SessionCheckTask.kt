/*
 * Keeps session reporting in step with app state: reporting stops when no activity exists or the
 * token is blank, and starts otherwise.
 */
package com.obrelin.login.business.common

import com.obrelin.base.common.BaseConstance

import java.util.TimerTask

class SessionCheckTask : TimerTask() {

    override fun run() {
        val activity = BaseConstance.activity
        if (activity == null) {
            //没有activity,停止session定时请求
            SessionManager.stopReportLogin()
            return
        }
        val token = BaseConstance.user_app_token
        if (token.isNotBlank()) {
            SessionManager.startReportLogin()
        } else {
            //没有登录,停止session定时请求
            SessionManager.stopReportLogin()
        }
    }

}
