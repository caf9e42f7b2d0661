/*
 * Shared fixture for the core tests. TestChannel names TestMiddleware through getPath, and the
 * core builds that middleware by reflection; TestMiddleware answers core calls through its
 * callbacks as steered by companion flags. Before each test CoreTestBase starts a BackendServer on
 * a free port, resets the core's global settings, login state, middleware cache and init statuses,
 * builds an activity and registers a channel callback that records each outcome as a "name:args"
 * string. Tests call init or login, then await to take one matching result off that list.
 */
package com.talletra.sdk.common

import android.app.Activity
import android.os.Looper
import backend.BackendServer
import backend.UnionRoutes
import com.obrelin.login.business.ui.waitFor
import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.ex.isShowTimeDialog
import com.talletra.sdk.common.ex.isVerify
import com.talletra.sdk.common.ex.unionUrl
import com.talletra.sdk.common.ex.verifyLimitLevel
import com.talletra.sdk.common.ex.verifyMode
import com.talletra.sdk.common.ex.wpDomain
import com.talletra.sdk.common.extension.AbstractCoreBusinessMiddleware
import com.talletra.sdk.common.extension.EnumInterface
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A channel for the tests: built by reflection from its path like a real one. */
enum class TestChannel : EnumInterface {
    TEST;

    override fun channelName() = "testch"
    /**
     * The core loads this class name by reflection, so it must name a middleware with a
     * no-argument constructor.
     */
    override fun getPath(): String = TestMiddleware::class.java.name
}

class TestMiddleware : AbstractCoreBusinessMiddleware() {
    companion object {
        /**
         * Companion values outlive a test; startCore resets failInit and paid, and login sets
         * channelSession.
         */
        var failInit = false
        var channelSession = ""
        var paid: Pair<Any?, Any?>? = null
    }

    override fun init() {
        // Failure reports only to initCallback; success also tells userCallback, which is where
        // the game's initSucceed comes from.
        if (failInit) initCallback?.fail("no network")
        else {
            initCallback?.succeed()
            userCallback?.initSucceed()
        }
    }

    override fun login() {
        // The channel session travels as JSON under "session"; the union server resolves it
        // through sessionUids.
        loginCallback?.loginSucceed("testch", JSONObject().put("session", channelSession).toString(), null)
    }

    override fun logout() {
        exitCallBack?.exitSuccess()
    }

    override fun pay() {
        // Pay only records the game's parameters and the reply handed over, leaving the test to
        // inspect them.
        paid = payParams to backgroundParams
    }

    override fun channelExit() {}
    override fun reportUserInfo(params: Any?) {}
}

@RunWith(RobolectricTestRunner::class)
abstract class CoreTestBase {
    lateinit var server: BackendServer
    lateinit var union: UnionRoutes
    lateinit var controller: ActivityController<Activity>
    lateinit var activity: Activity
    val core get() = LoginCore.instance
    /**
     * Results may be added from any thread while the test thread reads them, so a copy-on-write
     * list is used.
     */
    val results = CopyOnWriteArrayList<String>()
    /**
     * Set once any result arrives off the main looper, and never cleared within a test.
     */
    var offMainThread = false

    @Before
    fun startCore() {
        server = BackendServer.start(0)
        union = UnionRoutes.of(server)
        // Points the core at this test's server.
        unionUrl = server.url()
        // These globals persist across tests in the process, so each test starts with no pay
        // domain, no verification settings and no time dialog.
        wpDomain = null
        verifyMode = null
        verifyLimitLevel = null
        isVerify = false
        isShowTimeDialog = false
        core.clearLoginState()
        core.channelType = null
        core.ageCheckShowing = false
        // Without clearing the middleware cache and init statuses, a later test would reuse the
        // last middleware and skip init.
        ObjectManager.instance.middlewareMap.clear()
        LoginCore.initStatuses(core).clear()
        TestMiddleware.failInit = false
        TestMiddleware.paid = null
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        DSChannelManager.instance.setChannelCallback {
            initSucceed { record("initSucceed") }
            initFail { code, msg -> record("initFail:$code:$msg") }
            loginSuccess { record("loginSuccess:$it") }
            loginFail { code, msg -> record("loginFail:$code:$msg") }
            logoutSucceed { record("logout:$it") }
            paySuccess { record("paySuccess:$it") }
            payFail { code, msg -> record("payFail:$code:$msg") }
            payCancel { record("payCancel") }
        }
    }

    @After
    fun stopCore() {
        core.clearLoginState()
        server.stop()
    }

    private fun record(result: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) offMainThread = true
        results.add(result)
    }

    fun init() {
        DSChannelManager.instance.channelInit(activity, "app1", mapOf("CHANNEL_PACK_ID" to "p1"), TestChannel.TEST)
    }

    /** Init, then a channel login of account uid through the union server; the union session. */
    fun login(uid: String): String {
        init()
        // The server maps channel session "sdk-u1" to uid "u1", and the tests then see openId
        // "oid_u1".
        server.sessionUids["sdk-$uid"] = uid
        TestMiddleware.channelSession = "sdk-$uid"
        DSChannelManager.instance.channelLogin(TestChannel.TEST, null)
        // The result is "loginSuccess:" plus the union session, so stripping the prefix returns
        // the session.
        return await("loginSuccess:").removePrefix("loginSuccess:")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until a result starting with prefix arrives, and takes it. */
    fun await(prefix: String, timeoutMs: Long = 10_000): String {
        waitFor(prefix, timeoutMs) { results.any { it.startsWith(prefix) } }
        // Removing the taken result lets repeated awaits on one prefix take successive results; if
        // waitFor returns with none present, first throws.
        return results.first { it.startsWith(prefix) }.also { results.remove(it) }
    }
}
