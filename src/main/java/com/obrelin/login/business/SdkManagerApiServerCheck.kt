/*
 * Chooses how login continues from the SDK manager's state. State -2 makes two network calls in
 * order. The first is the login validity check, whose result goes to the login handler. The second
 * is the server version request. State -1 makes neither call.
 */
package com.obrelin.login.business

import com.obrelin.base.net.decomposition
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.login.business.common.CommonHelper
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.login.business.net.NetRepository

/**
 * Continues the login according to the SDK state.
 *
 * For state -2 the login is re-validated, then the server version is fetched using the
 * locally stored one. For state -1 the login result is handled as valid. Other states do nothing.
 */
internal suspend fun SdkManagerApi.checkServerVersion(
    code: Int,
    data: Any?,
    zh: Map<String, Any?>,
    tw: Map<String, Any?>,
    en: Map<String, Any?>,
    jp: Map<String, Any?>,
) {
    // Any state other than -2 or -1 matches no branch, so nothing is handled and nothing is
    // requested.
    when (CommonHelper.sdkManager.checkState()) {
        -2 -> {
            val isLoginValid = NetRepository.api().checkLoginValid()
            LoginHelper.startLogin(isLoginValid, code, data)
            // This one stored value is both sent with the request and passed on to
            // onServerVersion, so the two always agree.
            val oldVersion = AppPrefsUtils.getInt("SERVER_VERSION")
            NetRepository.api().fetchServerVersion(oldVersion).decomposition {
                onServerVersion(oldVersion, zh, tw, en, jp, it)
            }
        }
        -1 -> {
            // Login is reported as valid without asking the server, and the version check is
            // skipped.
            LoginHelper.startLogin(true, code, data)
        }
    }
}
