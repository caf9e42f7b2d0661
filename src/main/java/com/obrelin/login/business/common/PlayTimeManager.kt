/*
 * Counts down a per-user play-time allowance for guest or underage players. The remaining seconds
 * are stored in app preferences under a mode-specific prefix plus the user id. Each start method
 * seeds that value, then schedules one Timer that charges five seconds every five seconds. Guests
 * also get a one-time warning and periodic server reports, while children are logged out when time
 * runs out.
 */
package com.obrelin.login.business.common

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.R
import com.obrelin.login.business.net.LoginService
import com.obrelin.login.business.ui.ChildrenTimeUI
import com.obrelin.login.business.ui.TimeTipsDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getSdkString

import java.util.Timer
import java.util.TimerTask

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope

object PlayTimeManager : CoroutineScope {
    private val scope = BaseCoroutineScope()

    // 0: guest, 1: children
    private var mode = 0

    /**
     * Each start method reassigns both prefixes before any read or write, so getTime and saveTime
     * depend on which mode was started last.
     */
    private var timeKeyPrefix = "guest_key_time"
    private var tipsKeyPrefix = "guest_tips_time"

    private var timer: Timer? = null

    fun startGuest() {
        mode = 0
        timeKeyPrefix = "guest_key_time"
        tipsKeyPrefix = "guest_tips_time"
        initGuest()
        startGuestTimer()
    }

    fun startChildren() {
        mode = 1
        timeKeyPrefix = "children_key_time"
        tipsKeyPrefix = "children_key_time_point"
        initChildren()
        startChildrenTimer()
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    private fun startGuestTimer() {
        timer?.cancel()
        timer = null
        // This is a non-daemon timer, and both guest tasks share its single thread, so a tick and
        // a report never run at the same moment.
        timer = Timer(false)
        timer?.schedule(object : TimerTask() {
            override fun run() {
                tickGuestTime()
            }
        }, 0, 5000)
        // The report period is syncTime in seconds, clamped to at least 5: a syncTime of 3 gives
        // 5000 ms and 30 gives 30000 ms.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                reportRemainingTime()
            }
        }, 0, (LoginConstance.guestPlayTime.syncTime.run { if (this < 5L) 5L else this }) * 1000)
    }

    private fun startChildrenTimer() {
        timer?.cancel()
        timer = null

        timer = Timer(false)
        // The first child tick waits 5 s, unlike the guest tick, which fires immediately.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                tickChildTime()
            }
        }, 5000, 5000)
    }

    /**
     * Reads the stored seconds and may show the one-time warning. At zero it shows forced-logout
     * tips, cancels the timer and sends a final report; otherwise it stores the time minus 5.
     */
    private fun tickGuestTime() {
        var time = getTime()
        showGuestTipsIfNeeded(time)
        if (time <= 0) {
            LoginConstance.guestPlayTime.leftTime = 0L
            showTips(buildTipsText(time), true)
            timer?.cancel()
            reportRemainingTime()
            return
        } else {
            saveTime(time - 5)
        }
    }

    private fun reportRemainingTime() {
        val time = AppPrefsUtils.getLong(timeKeyPrefix + uid())
        lyLaunch {
            LoginService.getApi().reportPlayTime(BaseConstance.user_app_token, time)
        }
    }

    /**
     * At zero or below it logs out with the underage message, or with the ban text when is_holiday
     * is 1. A remaining 3 is stored as -2, which logs out on the next tick.
     */
    private fun tickChildTime() {
        var clacTime = getTime()
        BaseConstance.activity?.let {
            BaseConstance.loggerManager?.showToast(it, "本地剩余时间:${clacTime}")
        }
        if (clacTime <= 0) {
            LoginConstance.childrenPlayTime.clacTime = 0L
            val message = getLanguageConfigInfo("SDK_POPUP_ADDICTION_UNDERAGE_TIPS")
                ?: R.string.login_child_time_limit_tips.getSdkString()
            var content = message
            if (LoginConstance.childrenPlayTime.is_holiday == 1) {
                val ban = getLanguageConfigInfo("SDK_POPUP_ADDICTION_UNDERAGE_BAN")
                    ?: R.string.login_child_time_limit_tips.getSdkString()
                content = ban
            }
            logoutWithToast(content)
        }
        if (clacTime > 0) {
            clacTime -= 5
        }
        saveTime(clacTime)
    }

    /**
     * Empty when no user is loaded, so all such sessions share the same preference keys.
     */
    private fun uid(): String {
        return BaseConstance.userInfo?.uid ?: ""
    }

    /**
     * A stored 0 is treated as no record and seeded from the server's leftTime. Otherwise the
     * smaller value wins: local 600 and server 900 keeps 600.
     */
    private fun initGuest() {
        val localTime = AppPrefsUtils.getLong(timeKeyPrefix + uid())
        val leftTime = LoginConstance.guestPlayTime.leftTime
        if (localTime == 0L) {
            saveTime(leftTime)
        } else {
            LoginConstance.guestPlayTime.leftTime = localTime.coerceAtMost(leftTime)
            saveTime(LoginConstance.guestPlayTime.leftTime)
        }
    }

    /**
     * Children always restart from the server's clacTime, overwriting any stored value.
     */
    private fun initChildren() {
        saveTime(LoginConstance.childrenPlayTime.clacTime)
        if (LoginConstance.childrenPlayTime.clacTime > 0) {
            ChildrenTimeUI.showChildrenUI()
        }
    }

    private fun showTips(tips: String, isForceLogout: Boolean) {
        ToastUtils.showShortMain(tips)
        TimeTipsDialog.showDialogTime(tips, isForceLogout)
    }

    private fun logout() {
        CallBack.sdkCallback?.logout(ProviderConstant.LOGOUT_CHILD_1202)
    }

    /**
     * Cancels the countdown first, then posts the logout callback to the activity's UI thread;
     * with no activity, only the toast appears.
     */
    private fun logoutWithToast(tips: String) {
        timer?.cancel()
        timer = null
        ToastUtils.showShortMain(tips)
        BaseConstance.activity?.runOnUiThread {
            logout()
        }
    }

    /**
     * Whole minutes replace XX, with the upgrade tips prepended: 125 s gives 2, and 45 s gives the
     * less-than-one-minute text. A time of 0 or less gives only the one-hour-limit text.
     */
    private fun buildTipsText(time: Long): String {
        var tipsText = R.string.login_guest_time_left.getSdkString()
        val seconds = time.coerceAtLeast(0)
        val minutes = (seconds / 60).toInt()
        var text = minutes.toString()
        if (minutes == 0) text = R.string.login_children_time_less_than_1.getSdkString()
        tipsText = Regex("XX").replace(tipsText, text)
        tipsText = if (seconds > 0) {
            R.string.ds_guest_upgrade_tips.getSdkString() + "\n" + tipsText
        } else {
            R.string.login_guest_one_hour_limit.getSdkString()
        }
        return tipsText
    }

    private fun getTime(): Long {
        return AppPrefsUtils.getLong(timeKeyPrefix + uid())
    }

    private fun saveTime(time: Long) {
        AppPrefsUtils.putLong(timeKeyPrefix + uid(), time)
    }

    /**
     * Shown at most once per uid, because the flag is set only after a tip is displayed, which
     * needs 0 < timeLeft <= tipsTime.
     */
    private fun showGuestTipsIfNeeded(timeLeft: Long) {
        if (AppPrefsUtils.getBoolean(tipsKeyPrefix + uid())) {
            return
        }
        val tipsText = buildTipsText(timeLeft)
        if (timeLeft <= LoginConstance.guestPlayTime.tipsTime && timeLeft > 0) {
            showTips(tipsText, false)
            AppPrefsUtils.putBoolean(tipsKeyPrefix + uid(), true)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
