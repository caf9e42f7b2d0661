/*
 * Chooses which login page to show and, once the server has accepted a login, runs a chain of
 * checks before success is reported to the host. startLogin and checkHistoryLogin pick between the
 * entry, quick, phone and account pages based on saved history and the phone config. After a
 * login, checkForceRealName leads to checkMinorTimeLimit, then checkBindPhone, then completeLogin.
 * Each step falls through to checkBindPhone when its config flag is off or its data is missing, so
 * checkBindPhone is the shared exit. All steps read shared state from BaseConstance (respModel,
 * userInfo, userType), which must be filled before they run. A failed check closes dialogs and
 * restarts through startLogin.
 */
package com.obrelin.login.business.login

import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.bean.GuestPlayTime
import com.obrelin.login.business.common.LoginDataCleaner
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.PlayTimeManager
import com.obrelin.login.business.common.SessionManager
import com.obrelin.login.business.common.saveCurrentLogin
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handle
import com.obrelin.login.business.ui.AccountLoginPage
import com.obrelin.login.business.ui.LoginEntryPage
import com.obrelin.login.business.ui.LoginPages
import com.obrelin.login.business.ui.LoginSuccessPage
import com.obrelin.login.business.ui.PhoneLoginNavigator
import com.obrelin.login.business.ui.PhoneLoginPage
import com.obrelin.login.business.ui.PwdLoginNavigator
import com.obrelin.login.business.ui.QuickLoginPage
import com.obrelin.login.business.ui.RealNameInputPage
import com.obrelin.login.business.ui.SessionLoginPage
import com.obrelin.login.business.ui.TimeLeftPage
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getHistoryData
import com.obrelin.provider.common.getSdkString
import com.obrelin.provider.common.isGuestUpdateLogin
import com.obrelin.provider.common.isHaveHistoryRecord
import com.obrelin.provider.common.isPhoneConfig
import java.util.Calendar

/**
 * Drives the choice of login page and the checks run after a login
 * (real name, minor time limit, phone binding).
 */
object LoginFlow {

    /**
     * Guards phoneLoginManager.init() so that it runs only on the first openLoginPage call.
     * Nothing resets it, so it stays true for the life of the process.
     */
    private var phoneLoginInited = false

    fun restartLogin() = startLogin()

    /** The guest closed the upgrade offer: it goes on as the guest it is. */
    fun onUpgradeClosed() = completeLogin()

    fun startLogin() {
        if (isHaveHistoryRecord()) {
            LoginEntryPage.show()
        } else {
            // With no history, this stores false under this key before falling through to the
            // normal page choice.
            AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", false)
            openLoginPage()
        }
    }

    fun openLoginPage() {
        if (!phoneLoginInited) {
            ProviderConstant.phoneLoginManager?.init()
            phoneLoginInited = true
        }
        // There are four outcomes. With history, the phone config picks the phone or account page.
        // Without history and with phone config, one-tap login through phoneLoginInterface is
        // tried. If the manager is null or isNotUseLogin is set, the phone page is shown instead.
        if (isHaveHistoryRecord()) {
            if (isPhoneConfig()) {
                PhoneLoginPage.show()
            } else {
                AccountLoginPage.show()
            }
        } else {
            if (isPhoneConfig()) {
                val mgr = ProviderConstant.phoneLoginManager
                if (mgr != null && !mgr.isNotUseLogin) {
                    ProviderConstant.phoneLoginInterface?.phoneLogin(true)
                } else {
                    PhoneLoginPage.show()
                }
            } else {
                AccountLoginPage.show()
            }
        }
    }

    /**
     * Unlike openLoginPage, this ignores history and never runs init or one-tap phone login.
     */
    fun openLoginByConfig() {
        if (isPhoneConfig()) {
            PhoneLoginPage.show()
        } else {
            AccountLoginPage.show()
        }
    }

    fun checkHistoryLogin() {
        if (isHaveHistoryRecord()) {
            // Only the first history entry is examined. A null history list returns without
            // showing any page.
            val item = getHistoryData()?.get(0) ?: return
            if (BaseConstance.isExchangeUser) {
                LoginEntryPage.show()
            } else {
                // Quick login needs all of these: the entry was the last login, it holds a stored
                // password or token, and no password change is pending. Otherwise the entry page
                // is shown and isChangePwd is reset, so quick login can be offered next time.
                if (item.isLastLogin && (item.password.isNotBlank() || item.token.isNotBlank())
                    && !BaseConstance.isChangePwd) {
                    QuickLoginPage.show()
                } else {
                    LoginEntryPage.show()
                    BaseConstance.isChangePwd = false
                }
            }
        } else {
            AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", false)
            openLoginPage()
        }
    }

    /** Real-name enforcement check, followed by the minor time-limit check. */
    suspend fun checkForceRealName(isSession: Boolean?) {
        // Guests skip the real-name check. They always end in completeLogin, because
        // checkBindPhone only prompts normal users.
        if (BaseConstance.userType == UserType.TYPE_USER_GUEST) {
            checkBindPhone(isSession)
            return
        }
        val respModel = BaseConstance.respModel ?: run {
            checkBindPhone(isSession)
            return
        }
        val commonConfig = respModel.common_config ?: run {
            checkBindPhone(isSession)
            return
        }
        if (commonConfig.force_realname != 1) {
            checkBindPhone(isSession)
            return
        }
        // The server is queried only when force_realname is 1. On failure, dialogs, pages and
        // login data are torn down and the real-name page opens, with reName true for code 449 and
        // false for any other code. On success, the minor check follows.
        LoginApi.api().checkRealName().handle(
            onFailure = { code, _ ->
                UiUtils.dialog.dismiss()
                LoginPages.clear()
                PhoneLoginPage.reset()
                LoginDataCleaner.clean()
                if (code == 449) {
                    RealNameInputPage.show(bundleOf("isSession" to isSession, "reName" to true))
                } else {
                    RealNameInputPage.show(bundleOf("isSession" to isSession, "reName" to false))
                }
            },
            onSuccess = {
                checkMinorTimeLimit(isSession)
            }
        )
    }

    /**
     * The navigator is chosen by phone config; level is passed through unchanged.
     */
    fun openNextPage(level: Int = 0) {
        if (isPhoneConfig()) {
            PhoneLoginNavigator.navigate(level)
        } else {
            PwdLoginNavigator.navigate(level)
        }
    }

    /**
     * Handles a login result: code 0 goes on to [checkForceRealName], any other code
     * closes the dialogs and finishes the login.
     */
    suspend fun onLoginResult(code: Int, isSession: Boolean?) {
        // Code 0 goes on to the real-name check. Otherwise dialogs close: a guest-upgrade login
        // completes directly, and any other login shows the success page and reports the value 4.
        if (code == 0) {
            checkForceRealName(isSession)
        } else {
            DialogManager.instance.finishAllDialog()
            if (isGuestUpdateLogin()) {
                completeLogin(isSession)
            } else {
                LoginSuccessPage.show()
                GamerCenterUtils.reportLoginSuccData(4)
            }
        }
    }

    /**
     * Play time is saved and its countdown started before the dialog is dismissed.
     */
    suspend fun onGuestPlayTime(play: GuestPlayTime) {
        GuestPlayTimeHandler(play)
        UiUtils.dialog.dismiss()
        TimeLeftPage.show(play.leftTime)
    }

    suspend fun checkMinorTimeLimit(isSession: Boolean?) {
        val respModel = BaseConstance.respModel ?: run {
            checkBindPhone(isSession)
            return
        }
        val commonConfig = respModel.common_config ?: run {
            checkBindPhone(isSession)
            return
        }
        // The server is queried only when the minor time limit is enabled and the age is below 18.
        // A missing userInfo counts as age 0, so an unknown user is checked as a minor.
        if (commonConfig.time_limit_minor != 1) {
            checkBindPhone(isSession)
            return
        }
        if ((BaseConstance.userInfo?.age ?: 0) >= 18) {
            checkBindPhone(isSession)
            return
        }
        // Any failure toasts the data error, reports loginFail 1001, closes dialogs and restarts
        // the login choice.
        LoginApi.api().checkMinorTime().handle(
            onFailure = { _, _ ->
                val dataErrorToast = FormatUtils.getDataErrorToast()
                ToastUtils.showShortMain(dataErrorToast)
                CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_SERVER, dataErrorToast)
                DialogManager.instance.finishAllDialog()
                startLogin()
            },
            onSuccess = { play ->
                LoginState.childPlayTime = play
                if (play.clacTime < 60) {
                    // When clacTime is below 60, the login is rejected with 1009 and the flow
                    // restarts.
                    ToastUtils.showServerToast(
                        "SDK_POPUP_ADDICTION_UNDERAGE_TIPS",
                        R.string.login_child_time_limit_tips
                    )
                    CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_CHILD, getSdkString(R.string.login_child_time_limit_tips))
                    DialogManager.instance.finishAllDialog()
                    startLogin()
                } else {
                    // If respModel is gone at this point, the handler returns without completing
                    // or restarting the login.
                    val respModel = BaseConstance.respModel ?: return@handle
                    val realTime = respModel.realtime
                    // server time is in seconds
                    val calendar = Calendar.getInstance()
                    // realtime is in seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms. The
                    // hour is then read in the device's default time zone.
                    calendar.timeInMillis = realTime * 1000
                    val hour = calendar.get(Calendar.HOUR_OF_DAY).toLong()
                    // Play is allowed only when morningTime <= hour < nightTime. For example, with
                    // 8 and 22, hour 21 passes and hour 22 or hour 7 is banned.
                    if (hour < play.nightTime && hour >= play.morningTime) {
                        checkBindPhone(isSession)
                    } else {
                        ToastUtils.showServerToast(
                            "SDK_POPUP_ADDICTION_UNDERAGE_BAN",
                            R.string.login_child_time_limit_tips
                        )
                        CallBack.sdkCallback?.loginFail(ProviderConstant.LOGIN_FAILED_CHILD, getSdkString(R.string.login_child_time_limit_tips))
                        DialogManager.instance.finishAllDialog()
                        startLogin()
                    }
                }
            }
        )
    }

    /**
     * This is the final step. It closes the loading spinner and the login pages, ends a guest's
     * countdown for an account that logged in, records the login type and saves it
     * in the history, clears the exchange flag, reports success and returns the session through
     * loginSuccess with code 200.
     */
    fun completeLogin(isSession: Boolean? = false) {
        UiUtils.dialog.dismiss()
        DialogManager.instance.finishAllDialog()
        if (BaseConstance.userType == UserType.TYPE_USER_NORMAL) PlayTimeManager.stop()
        BaseConstance.user_login_type = LoginState.loginType
        saveCurrentLogin()
        BaseConstance.isExchangeUser = false
        GamerCenterUtils.reportLoginSuccData(BaseConstance.user_login_type, isSession)
        BaseConstance.setLoginSuccess(true)
        CallBack.sdkCallback?.loginSuccess(ProviderConstant.SDK_CODE_SUCCESS, BaseConstance.user_app_session)
        // The minor tracker starts only for a verified user under 18, and only when both
        // time_limit_minor and force_realname are 1. A null userInfo or config makes this false.
        val isMinor = BaseConstance.userInfo?.let { it.age < 18 && it.verify == 1 } == true
            && BaseConstance.respModel?.common_config?.time_limit_minor == 1
            && BaseConstance.respModel?.common_config?.force_realname == 1
        if (isMinor) {
            PlayTimeManager.startChildren()
        }
        // Only normal users have leftover login data cleared here. Guests keep theirs.
        if (BaseConstance.userType == UserType.TYPE_USER_NORMAL) {
            LoginDataCleaner.clean()
        }
        if (BaseConstance.respModel?.common_config?.force_realname == 1) {
            SessionManager.startReportLogin()
        }
    }

    private fun checkBindPhone(isSession: Boolean?) {
        // A phone counts as bound only if it has 11 characters and starts with "1". For example,
        // "13800000000" passes, while "+8613800000000" fails on length.
        val isBind = BaseConstance.userInfo?.let { userInfo ->
            val phone = userInfo.phone
            phone != null && phone.length == 11 && phone.startsWith("1")
        } ?: false
        val respModel = BaseConstance.respModel
        val commonConfig = respModel?.common_config
        // A missing respModel or config counts as requiring binding, and so does any
        // need_bind_phone other than 0. The prompt is shown only to unbound normal users; everyone
        // else completes the login.
        if ((respModel == null || commonConfig == null || commonConfig.need_bind_phone != 0)
            && !isBind && BaseConstance.userType == UserType.TYPE_USER_NORMAL) {
            // The dialog is cancelled before the session page opens, and isSession is passed on so
            // the page can resume the chain.
            UiUtils.dialog.cancel()
            SessionLoginPage.show(bundleOf("isSession" to isSession))
        } else {
            completeLogin(isSession)
        }
    }
}
