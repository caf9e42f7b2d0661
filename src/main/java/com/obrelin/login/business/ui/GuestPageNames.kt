/*
 * Names the guest and play-time screens are called by; each is an existing dialog or a forwarder
 * to one.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import com.obrelin.base.common.BaseConstance

/** Guest tips after a guest login, in time mode. */
typealias TimeLeftPage = GuestTimeTipsDialog

object GuestTimeLimit {
    fun showTimeLimit(time: Long) = GuestTimeTipsDialog.show(time)
}

/** "This guest account was already upgraded" notice. */
typealias LoginSuccessPage = GuestHaveAccountTipDialog

/** Guest time notice; called from a timer thread, so it hops to the UI thread. */
object TimeTipsDialog {
    fun showDialogTime(tips: String, isForceLogout: Boolean) {
        BaseConstance.activity?.runOnUiThread { GuestLimitDialog.show(tips, isForceLogout) }
    }
}

/** Guest upgrade: code, password and finish. */
typealias UpgradePhoneCodeDialog = AccountUpgradeDialog

/** After the e-mail code of a guest upgrade was accepted: the password step on top. */
object GuestUpgradeMailHelper {
    fun onUpgraded(extra: Bundle) = AccountUpgradeDialog.show(extra)
}
