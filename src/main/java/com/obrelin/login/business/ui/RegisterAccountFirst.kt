/*
 * Checks an email and code with verifyEmailCode and, on success, opens RegisterNextStepDialog with
 * the given extras; on failure it cancels the shared UiUtils dialog. It must run inside a
 * coroutine.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.net.RepositoryEmailLogin
import com.obrelin.login.business.net.dataOrError

suspend fun registerAccountFirst(email: String, code: String, extras: Bundle) {
    val response = RepositoryEmailLogin.getInstance().verifyEmailCode(email, code)
    response.dataOrError(failure = {
        UiUtils.dialog.cancel()
    }, success = {
        RegisterNextStepDialog.show(extras)
    })
}
