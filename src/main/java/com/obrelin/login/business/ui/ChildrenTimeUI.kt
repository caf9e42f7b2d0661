/*
 * Tells a minor how much play time is left today when the session starts.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.R
import com.obrelin.login.business.common.LoginConstance

object ChildrenTimeUI {
    fun showChildrenUI() {
        val activity = BaseConstance.activity ?: return
        val seconds = LoginConstance.childrenPlayTime.clacTime
        val text = if (seconds < 60) {
            activity.getString(R.string.login_children_time_less_than_1)
        } else {
            activity.getString(R.string.login_ui_children_time, seconds / 60)
        }
        activity.runOnUiThread { ToastUtils.showShort(text) }
    }
}
