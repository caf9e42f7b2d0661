/*
 * Receives a pay callback intent, hands its data Uri and this activity to
 * LoginCore.handleH5PayCallback, then finishes at once; onNewIntent stores the new intent first.
 */
package com.talletra.sdk.common.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.talletra.sdk.common.event.LoginCore

class WPayCallbackActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        LoginCore.instance.handleH5PayCallback(intent?.data, this)
        finish()
    }
}
