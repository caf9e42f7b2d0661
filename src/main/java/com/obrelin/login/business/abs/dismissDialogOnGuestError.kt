/*
 * Failure handler for the guest session request that only cancels the shared dialog.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.utils.UiUtils

/** Cancel the dialog on guest-related error. */
internal suspend fun dismissDialogOnGuestError(code: Int, msg: String) {
    UiUtils.getDialog().cancel()
}
