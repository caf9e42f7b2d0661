/*
 * Keeps a union login reply and finishes the login: accounts with a play-time limit go through
 * the minor check, the others log in at once.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.WX_APP_ID
import com.talletra.sdk.common.ex.durationLimitLevel
import com.talletra.sdk.common.ex.gameTime
import com.talletra.sdk.common.ex.isShowTimeDialog
import com.talletra.sdk.common.ex.isVerify
import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.ex.tips
import org.json.JSONObject

internal fun unionLoginSucceed(data: JSONObject) {
    val core = LoginCore.instance
    val unionSession = data.optString("session")
    session = unionSession
    openId = data.optString("openId")
    gameTime = data.optJSONObject("gameTime")?.toString()
    tips = data.optInt("tips")
    durationLimitLevel = data.optInt("durationLimitLevel")
    isVerify = data.optBoolean("isVerify")
    if (data.has("WX_APP_ID")) WX_APP_ID = data.optString("WX_APP_ID")
    isShowTimeDialog = true
    val time = gameTime
    if (durationLimitLevel != 0 && time != null) {
        try {
            checkMinor(time, unionSession)
        } catch (e: Exception) {
            core.callback?.loginFail(18302, e.message)
        }
    } else {
        core.callback?.loginSuccess(unionSession, core.tag, core.saveTag)
    }
}
