/*
 * Receives WeChat Pay's answer: WeChat opens <package>.wxapi.WXPayEntryActivity, whose base this
 * is. The OpenSDK reads the intent and calls onResp; a pay answer (errCode 0 paid, -1 error,
 * -2 cancelled) goes to the pay screen waiting in PayLifeCycleManager, then the activity closes.
 */
package com.obrelin.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obrelin.model.pay.PayLifeCycleManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class WXPayActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /** WeChat app id of the current pay, set by the pay screen from the order's pay_info. */
        @JvmStatic
        var appId: String = ""
    }

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, appId, false)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        // Only a pay screen that handed a pay to WeChat waits for the answer.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && !PayLifeCycleManager.instance.isIdle()) {
            PayLifeCycleManager.instance.complete(resp.errCode, resp.errStr ?: "", resp.type)
        }
        finish()
    }
}
