/*
 * Decides from a server JSON reply whether a player under anti-addiction rules may finish logging
 * in, storing the remaining play time and server time in shared values along the way. checkMinor
 * only forwards to minor, which picks one of three outcomes: no time left, login inside the
 * calendar window, or outside it; each ends with a dialog plus a callback or session clear.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.R
import com.talletra.sdk.common.ex.interval
import com.talletra.sdk.common.ex.remain
import com.talletra.sdk.common.ex.serverTime
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.ui.AddictionDialog
import com.talletra.sdk.common.utils.Utils
import com.talletra.sdk.common.utils.getRemain
import com.talletra.sdk.common.utils.hintDialog
import java.text.ParseException
import org.json.JSONException
import org.json.JSONObject

/**
 * 确定当前玩家是否为未成年
 */
@Throws(ParseException::class, JSONException::class)
fun checkMinor(gameTime: String, session: String) {
    minor(gameTime, session)
}

/**
 * 未成年人检查 根据规则进行 游戏时间校验或者 非法时间登录校验 若通过检验则继续登录
 *
 */
@Throws(ParseException::class, JSONException::class)
fun minor(gameTime: String, session: String) {
    // Missing keys do not throw: optInt yields 0 and optString yields an empty string, so a reply
    // without isHoliday shows the workday text.
    val json = JSONObject(gameTime)
    val remainJson = json.optInt("remain")
    val serverTimeJson = json.optInt("serverTime")
    val isHolidayJson = json.optInt("isHoliday")
    val intervalJson = json.optInt("interval")
    val banEndJson = json.optString("banEnd")
    val banStartJson = json.optString("banStart")
    // remain comes from getRemain, not from the raw reply, and is tested for 0 just below.
    remain = getRemain("SHARE_TIME", remainJson, serverTimeJson)
    serverTime = serverTimeJson
    if (remain != null && remain == 0) {
        val login = LoginCore.instance
        // With no current activity the function returns without any callback.
        val context = login.core().currentActivity() ?: return
        val content = if (isHolidayJson == 1)
            context.getString(R.string.antiaddiction_holidayLimit)
        else context.getString(R.string.antiaddiction_workdayLimit)
        hintDialog(content) {
            login.core().clearSession()
            login.core().callback()?.run {
                loginFail(18302, content)
            }
        }
        // The session is cleared right away and again inside the dialog block.
        login.core().clearSession()
    } else {
        // A true result from belongCalendar for banStart, banEnd and serverTime is the path that
        // lets login succeed.
        if (Utils.belongCalendar(banStartJson, banEndJson, serverTimeJson)) {
            val login = LoginCore.instance
            val context = login.core().currentActivity() ?: return
            val fragmentManager = context.fragmentManager ?: return
            AddictionDialog().show(fragmentManager, AddictionDialog::class.java.name)
            interval = intervalJson
            login.core().startGameTimer()
            login.core().callback()?.run {
                loginSuccess(session, login.core().tag, login.core().saveTag)
            }
        } else {
            val content = LoginCore.instance.core().currentActivity()?.getString(R.string.antiaddiction_timeLimit) ?: ""
            hintDialog(content) {
                val login = LoginCore.instance
                login.core().clearSession()
                login.core().callback()?.run {
                    logoutSucceed(LyType.NO_TIME)
                }
            }
        }
    }
}
