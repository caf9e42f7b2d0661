/*
 * Failure handler that cancels the shared dialog and ignores the code and message.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.utils.UiUtils

/** Cancel the dialog on generic error. */
internal suspend fun dismissDialogOnError(code: Int, msg: String) {
    UiUtils.getDialog().cancel()
}
