/*
 * Finishes login once user details arrive by choosing the shown account name and the next screen.
 * A guest who meets the reset condition is sent back through the guest flow before any state is
 * written. Otherwise the user is stored in BaseConstance, and LoginState.displayName is filled
 * from phone, email or name, then possibly replaced by a label picked from LoginState.loginType.
 * Routing then goes through GuestTimeLimit or LoginNavigator.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.startGuestLogin
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.ui.GuestTimeLimit
import com.obrelin.provider.common.isResetGuest

/**
 * 拿到用户详情（[UserDetailInfo]）后做完整处理：
 *  1. 访客重置场景（`isResetGuest && isUpgrade == 1`）短路：清本地 guest id 并重走访客流程；
 *  2. 写 [BaseConstance.userType]/[BaseConstance.userInfo]，并按 phone/email/name 兜底显示名；
 *  3. 按 [LoginState.loginType] 把显示名覆写成对应社媒的本地化文案；
 *  4. 按 [type] 分发后续路由（访客限时/访客升级/普通用户），复用 [LoginNavigator]。
 */
suspend fun handleUserDetail(info: UserDetailInfo, type: UserType, isSession: Boolean?) {
    // 访客重置：丢弃本地 guest id 重走流程
    if (type == UserType.TYPE_USER_GUEST && isResetGuest() && (info.isUpgrade() == 1)) {
        // Returning here leaves BaseConstance.userType and userInfo unchanged, so the reset flow
        // starts without this user's details stored.
        LYSDKUtils.clearGuestId()
        startGuestLogin()
        return
    }
    BaseConstance.userType = type
    BaseConstance.userInfo = info
    // 显示名兜底：优先手机 > 邮箱 > 用户名
    if (LoginState.getAccountName().isBlank()) {
        when {
            info.phone.isNotBlank() -> LoginState.displayName = info.phone
            info.email.isNotBlank() -> LoginState.displayName = info.email
            else -> LoginState.displayName = info.name
        }
    }
    // 按登录方式把显示名覆写为对应社媒本地化文案
    if (LoginState.loginType != 0) {
        // Codes without a case here, such as 4 from handleUserAuth, keep the fallback name;
        // because they are non-zero, they also skip the phone branch below.
        when (LoginState.loginType) {
            5 ->
                LoginState.displayName = FormatUtils.formatShowString(
                    "SDK_LOGINHISTORY_GOOGLE",
                    R.string.login_type_google,
                )
            6 ->
                LoginState.displayName = FormatUtils.formatShowString(
                    "SDK_LOGINHISTORY_FB",
                    R.string.login_type_fb,
                )
            7 ->
                LoginState.displayName = FormatUtils.formatShowString(
                    "SDK_LOGINHISTORY_TWITTERX",
                    R.string.login_type_twitter,
                )
            8 ->
                LoginState.displayName = FormatUtils.formatShowString(
                    "SDK_LOGINHISTORY_LINE",
                    R.string.login_type_line,
                )
            9 ->
                LoginState.displayName = FormatUtils.formatShowString(
                    "SDK_LOGINHISTORY_GOOGLE_PLAY_GAMES",
                    R.string.login_type_gp,
                )
            10 ->
                LoginState.displayName = FormatUtils.formatShowString(
                    "SDK_LOGIN_NAME_WX",
                    R.string.login_type_wx,
                )
            else -> {}
        }
    } else if (info.phone.isNotBlank()) {
        LoginState.displayName = info.phone
        // With loginType 0, a non-blank phone always replaces the name and clears lastAccount,
        // even when an account name already existed.
        LoginState.lastAccount = ""
    }
    // 后续路由
    when (type) {
        UserType.TYPE_USER_GUEST -> {
            val config = BaseConstance.respModel?.common_config
            // A missing respModel or common_config is treated like a non-zero limit and goes to
            // navigateAfterUpgrade.
            if (config != null && config.time_limit_guest == 0) {
                // 访客时长配置为 0 时：按条件显示访客限时，否则直接记录访客登录并上报
                if (LoginHelper.shouldShowGuestTip()) {
                    // Returning skips recordGuestLogin and the report, so a guest held by the time
                    // limit is not recorded as logged in.
                    GuestTimeLimit.showTimeLimit(0L)
                    return
                }
                LoginNavigator.recordGuestLogin(isSession)
                GamerCenterUtils.reportLoginSuccData(4)
            } else {
                // The isUpgrade() value that the reset check tested is passed on here together
                // with isSession.
                LoginNavigator.navigateAfterUpgrade(info.isUpgrade(), isSession)
            }
        }
        else -> LoginNavigator.navigateDefault(isSession)
    }
}
