/*
 * Drives the channel manager end to end against the local union server and the TestMiddleware from
 * CoreTestBase. It covers callback delivery on the main thread, a channel login exchanged for a
 * union session, login from a registered session, init failing again at login, a union order made
 * before channel payment, and activity tracking through lifecycle events.
 */
package com.talletra.sdk.common

import com.obrelin.login.business.ui.waitFor
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.ex.session
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

@Suppress("DEPRECATION")
class ChannelCoreTest : CoreTestBase() {

    /**
     * CHANNEL_AMOUNT is the Int 600 but reaches the server as "600"; LY_APP_UID is not among the
     * fields sent in the order.
     */
    private val order = mapOf(
        "CHANNEL_APP_ORDER_ID" to "o1", "CHANNEL_PRODUCT_ID" to "gem", "CHANNEL_PRODUCT_NAME" to "Gems",
        "CHANNEL_AMOUNT" to 600, "CHANNEL_NOTIFY_URL" to "https://game.test/notify", "LY_APP_UID" to "7"
    )

    @Test
    fun callbackEventReachesGameOnUiThread() {
        init()
        await("initSucceed")
        // The callback fires on a joined background thread, and the result is not yet recorded, so
        // delivery is posted to the main looper, which await then runs.
        thread { core.callback!!.payCancel() }.join()
        assertFalse(results.contains("payCancel"))
        await("payCancel")
        assertFalse(offMainThread)
    }

    @Test
    fun channelLoginBecomesUnionLogin() {
        val unionSession = login("u1")
        assertEquals("oid_u1", union.sessions[unionSession])
        assertEquals(unionSession, session)
        assertEquals("oid_u1", openId)
    }

    @Test
    fun registeredSessionLogsInThroughAuthInfo() {
        val unionSession = login("u7")
        // Clearing login state means appRegister must rebuild the login from the session alone.
        core.clearLoginState()
        DSChannelManager.instance.appRegister(unionSession)
        assertEquals("loginSuccess:$unionSession", await("loginSuccess"))
        assertEquals("oid_u7", openId)
        DSChannelManager.instance.appRegister("unknown")
        // An unregistered session comes back from the server as code 2, "session expired".
        assertEquals("loginFail:2:session expired", await("loginFail"))
    }

    @Test
    fun failedChannelInitIsRetriedAtLogin() {
        // TestMiddleware reports "no network" and the core surfaces it as code 18304.
        TestMiddleware.failInit = true
        init()
        assertEquals("initFail:18304:no network", await("initFail"))
        DSChannelManager.instance.channelLogin(TestChannel.TEST, null)
        // Login first runs init again, which fails again, so the login ends with code 18301.
        assertTrue(await("loginFail").startsWith("loginFail:18301"))
    }

    @Test
    fun channelPayCreatesUnionOrderThenPaysOnChannel() {
        val unionSession = login("u2")
        DSChannelManager.instance.channelPay(order)
        // Payment waits on a union order request, so the middleware's pay call arrives
        // asynchronously.
        waitFor { TestMiddleware.paid != null }
        val (payParams, reply) = TestMiddleware.paid!!
        // The middleware receives the very map the game passed, not a copy.
        assertSame(order, payParams)
        val json = JSONObject(reply as String)
        val sent = union.orders[json.getString("unionOrderId")]!!
        assertEquals(
            mapOf(
                "deviceType" to "android", "payMethod" to "channel", "appId" to "app1", "session" to unionSession,
                "packId" to "p1", "appOrderID" to "o1", "productId" to "gem", "productName" to "Gems",
                "amount" to "600", "payChannel" to "testch", "notifyUrl" to "https://game.test/notify"
            ), sent
        )
        // The signed pre-order carries a notify URL ending in the channel name and app id.
        assertTrue(json.getJSONObject("preOrderSign").getString("notify_url").endsWith("/union/pay/notify/testch/app1"))
    }

    @Test
    fun lifecycleReachesCoreThroughProxyFragment() {
        // The lifecycle library's own fragment, as an app that uses it has.
        activity.fragmentManager.beginTransaction()
            .add(android.app.Fragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commitNow()
        init()
        idle()
        // Init records the current activity, and destroying it through the controller clears the
        // record.
        assertSame(activity, core.currentActivity())
        controller.pause().stop().destroy()
        assertNull(core.currentActivity())
    }
}
