/*
 * Shows the dialog and reports type 6 before branching, so both happen on every path. The branch
 * then binds or logs in with the same payload.
 */
package com.obrelin.login.business

import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.provider.common.ProviderConstant

/**
 * Reports third-party login type 6, then binds it through the center manager when [isBind] is true,
 * otherwise (or when no center manager is set) logs in with it.
 *
 * @see LoginHelper.loginWithFacebook
 */
internal suspend fun SdkManagerApi.bindThirdLogin6(
    isBind: Boolean?,
    payload: String,
    autoRegister: Boolean,
) {
    UiUtils.dialog.show()
    GamerCenterUtils.reportThirdLoginData(6)
    // A null isBind is treated like false, so binding is tried only on an explicit true.
    if (isBind == null || !isBind) {
        LoginHelper.loginWithFacebook(autoRegister, payload)
    } else {
        // Because of the elvis operator, loginWithFacebook also runs if thirdBind returns null, not
        // only when centerManager is unset.
        ProviderConstant.centerManager?.thirdBind(6, payload) ?: LoginHelper.loginWithFacebook(autoRegister, payload)
    }
}
