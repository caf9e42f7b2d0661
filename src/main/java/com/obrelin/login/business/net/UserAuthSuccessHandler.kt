package com.obrelin.login.business.net

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.common.LoginAccountStore
import com.obrelin.login.business.login.LoginProcessor

internal class UserAuthSuccessHandler(
    private val account: String,
    private val password: String,
    private val normalUser: Boolean
) {
    suspend fun onLoginSuccess(data: UserAuth) {
        BaseConstance.user_app_session = data.app_session
        BaseConstance.user_app_token = data.access_token


        val accountStore: LoginAccountStore = LoginAccountStore
        accountStore.saveAccount(account)
        accountStore.savePassword(password)
        val mode = if (VerifyUtils.isMail(password)) 3 else 1
        accountStore.saveAccountType(mode)
        BaseConstance.loggerManager?.showLoggerI("userLogin success")
        if (normalUser) {
            LoginProcessor.afterLogin(UserType.TYPE_USER_NORMAL)
        } else {
            LoginProcessor.afterLogin(UserType.TYPE_GAME_GUEST)
        }
    }
}
