/*
 * Drives SdkManager against a local backend that holds the account alice. setUp points the
 * provider base URL at the backend, clears the stored token and session, and installs callbacks
 * that record each SDK event as a line in events. Tests start the SDK and run login calls in the
 * SDK's own coroutine scope. They poll with waitFor until an event, dialog, toast or pref shows
 * up, then check the recorded events. The cases are init, a login asked for before init ends,
 * single use of a transfer code, and the refusal of a minor outside the play hours.
 */
package com.obrelin.login.business

import android.app.Activity
import backend.AccountRoutes
import backend.BackendServer
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.ui.LoginAccountDialog
import com.obrelin.login.business.ui.waitFor
import com.obrelin.provider.common.ProviderConstant
import host.HostSession
import kotlinx.coroutines.CoroutineScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginSdkTest {
    private lateinit var server: BackendServer
    private lateinit var activity: Activity
    /**
     * Read from SdkManager's singleton each time it is used.
     */
    private val sdk get() = SdkManager.getInstance()
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        AccountRoutes.of(server).createAccount("alice", "secret1")
        ProviderConstant.BASE_URL = server.url()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An empty token and session mean that no earlier login carries into the test.
        BaseConstance.user_app_token = ""
        BaseConstance.user_app_session = ""
        sdk.setCallback {
            initSuccess { events += "initSuccess" }
            initFail { code, _ -> events += "initFail $code" }
            loginSuccess { code, session -> events += "loginSuccess $code $session" }
            loginFail { code, msg -> events += "loginFail $code $msg" }
            logout { events += "logout $it" }
        }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun initSdk() {
        sdk.init(activity, "app1", "pack1")
        // Init reports through the callback, so this waits for the first event and expects
        // initSuccess alone; clearing then leaves events empty for the test.
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("initSuccess"), events)
        events.clear()
    }

    private fun run(block: suspend CoroutineScope.() -> Unit) {
        sdk.scope.lyLaunch(block = block)
    }

    private fun loginSuccess() = events.firstOrNull { it.startsWith("loginSuccess") }

    @Test
    fun initFetchesTheConfigAndReportsSuccess() {
        initSdk()
        assertTrue(BaseConstance.isInitSuccess)
        // The backend's default common config has force_realname set to 0.
        assertEquals(0, BaseConstance.respModel!!.common_config.force_realname)
        // checkState returns -2 after init when no login has been done.
        assertEquals(-2, sdk.checkState())
    }

    @Test
    fun loginAskedBeforeInitEndsOpensTheAccountPageOnceConfigArrives() {
        sdk.init(activity, "app1", "pack1")
        // login is called straight after init, before the config reply, and the account page must
        // still open once the reply arrives.
        sdk.login()
        waitFor("account page") { DialogManager.getInstance().currentDialog() is LoginAccountDialog }
        // The SERVER_VERSION pref is also expected to reach 1.
        waitFor("server version") { AppPrefsUtils.getInt("SERVER_VERSION") == 1 }
    }

    @Test
    fun transferCodeLogsInOnce() {
        initSdk()
        // The backend issues a code for uid 100001, and the same login is then tried twice with
        // it.
        val code = AccountRoutes.of(server).issueTransferCode("100001")
        run { LoginManager.login(isCenter = false, uid = "100001", transferCode = code) }
        waitFor("first use") { loginSuccess() != null }
        events.clear()
        run { LoginManager.login(isCenter = false, uid = "100001", transferCode = code) }
        // The second use of the same code is refused with a toast.
        waitFor("refusal") { HostSession.toastText()?.toString() == "wrong transfer code" }
        // The refusal calls back nothing: neither loginSuccess nor loginFail.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun aVerifiedMinorOutsideThePlayHoursIsRefusedWith1009() {
        val backend = AccountRoutes.of(server)
        backend.commonConfig["force_realname"] = 1
        backend.commonConfig["time_limit_minor"] = 1
        // Real-name checks and the minor time limit are on, minorMorning is set to 24, and kid is
        // a verified 15-year-old.
        backend.minorMorning = 24
        backend.createAccount("kid", "secret2").apply { age = 15; verify = 1 }
        initSdk()
        run { LoginHelper.loginWithPassword(true, "kid", "secret2") }
        waitFor { events.isNotEmpty() }
        // The first event is a loginFail with code 1009, and no loginSuccess is recorded.
        assertTrue(events[0].startsWith("loginFail 1009"))
        assertEquals(null, loginSuccess())
    }
}
