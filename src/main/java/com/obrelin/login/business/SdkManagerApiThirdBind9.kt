/*
 * Shows the dialog and reports type 9 before branching, so the report never depends on isBind. Both
 * branches pass the same payload on.
 */
package com.obrelin.login.business

import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.provider.common.ProviderConstant

/**
 * Reports third-party login type 9, then binds it through the center manager when [isBind] is true,
 * otherwise (or when no center manager is set) logs in with it.
 *
 * @see LoginHelper.loginWithGooglePlay
 */
internal suspend fun SdkManagerApi.bindThirdLogin9(
    isBind: Boolean?,
    payload: String,
    autoRegister: Boolean,
) {
    UiUtils.dialog.show()
    GamerCenterUtils.reportThirdLoginData(9)
    // Only an explicit true isBind reaches binding, and null behaves like false.
    if (isBind == null || !isBind) {
        LoginHelper.loginWithGooglePlay(autoRegister, payload)
    } else {
        // loginWithGooglePlay runs as a fallback when centerManager is unset or when thirdBind
        // returns null.
        ProviderConstant.centerManager?.thirdBind(9, payload) ?: LoginHelper.loginWithGooglePlay(autoRegister, payload)
    }
}
