/*
 * Shows the dialog and reports type 5 first, whichever path follows. Both branches receive the
 * payload and autoRegister unchanged.
 */
package com.obrelin.login.business

import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.provider.common.ProviderConstant

/**
 * Reports third-party login type 5, then binds it through the center manager when [isBind] is true,
 * otherwise (or when no center manager is set) logs in with it.
 *
 * @see LoginHelper.loginWithGoogle
 */
internal suspend fun SdkManagerApi.bindThirdLogin5(
    isBind: Boolean?,
    payload: String,
    autoRegister: Boolean,
) {
    UiUtils.dialog.show()
    GamerCenterUtils.reportThirdLoginData(5)
    // Null and false both take the plain login path, so binding needs isBind to be exactly true.
    if (isBind == null || !isBind) {
        LoginHelper.loginWithGoogle(autoRegister, payload)
    } else {
        // The elvis fallback runs when centerManager is null and also whenever thirdBind returns
        // null.
        ProviderConstant.centerManager?.thirdBind(5, payload) ?: LoginHelper.loginWithGoogle(autoRegister, payload)
    }
}
