/*
 * What LoginCore drives on a channel's middleware.
 */
package com.talletra.sdk.common.extension

import android.app.Activity
import com.talletra.sdk.common.define.LyCallback
import com.talletra.sdk.common.innerCall.InnerExitCallBack
import com.talletra.sdk.common.innerCall.InnerLoginCallback

interface CoreBusinessMiddleware {
    fun init(activity: Activity, callback: LyCallback, params: Any?, stateCall: CommonStateCall)
    fun login(params: Any?, loginCallback: InnerLoginCallback)
    fun logout(params: Any?, exitCallBack: InnerExitCallBack)

    /** payParams: the game's pay map; backgroundParams: the union order reply (JSON text). */
    fun pay(payParams: Any?, backgroundParams: Any?)
    fun channelExit()
    fun reportUserInfo(params: Any?)
}
