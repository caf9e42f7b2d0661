package com.obrelin.login.business

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import backend.AccountRoutes
import backend.BackendServer
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.common.lyLaunch
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.login.LoginService
import com.obrelin.login.business.ui.LoginAccountDialog
import com.obrelin.login.business.ui.GuestTimeTipsDialog
import com.obrelin.login.business.ui.LoginHistoryDialog
import com.obrelin.login.business.ui.RealNameInputPage
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.getHistoryData
import kotlinx.coroutines.CoroutineScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginSdkTest {
    private lateinit var server: BackendServer
    private lateinit var activity: Activity
    private val sdk get() = SdkManager.getInstance()
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        AccountRoutes.of(server).createAccount("alice", "secret1")
        ProviderConstant.BASE_URL = server.url()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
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

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun initSdk() {
        sdk.init(activity, "app1", "pack1")
        idleUntil { events.isNotEmpty() }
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
        assertEquals(0, BaseConstance.respModel!!.common_config.force_realname)
        assertEquals(-2, sdk.checkState())
    }

    @Test
    fun initWithTheServerDownReportsInitFailAnd1008() {
        server.stop()
        sdk.init(activity, "app1", "pack1")
        idleUntil { events.size >= 2 }
        assertEquals("initFail null", events[0])
        assertTrue(events[1].startsWith("loginFail 1008"))
        assertEquals(-1, sdk.checkState())
    }

    @Test
    fun passwordLoginReachesLoginSuccessWithTheSessionAndSavesHistory() {
        initSdk()
        run { LoginHelper.loginWithPassword(true, "alice", "secret1") }
        idleUntil { loginSuccess() != null }
        val session = loginSuccess()!!.removePrefix("loginSuccess 200 ")
        assertEquals("100001", server.sessionUids[session])
        val entry = getHistoryData()!![0]
        assertEquals("alice", entry.username)
        assertEquals(BaseConstance.user_app_token, entry.token)
        assertEquals(1, entry.type)
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndNoSuccess() {
        initSdk()
        run { LoginHelper.loginWithPassword(true, "alice", "nope") }
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("wrong password", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals(null, loginSuccess())
        assertTrue(BaseConstance.user_app_session.isEmpty())
    }

    @Test
    fun historyTokenLogsInAgainWithANewSession() {
        initSdk()
        run { LoginHelper.loginWithPassword(true, "alice", "secret1") }
        idleUntil { loginSuccess() != null }
        val first = loginSuccess()!!
        val token = getHistoryData()!![0].token
        events.clear()
        run { LoginService.loginWithToken(1, token) }
        idleUntil { loginSuccess() != null }
        assertTrue(loginSuccess() != first)
        assertEquals("100001", server.sessionUids[loginSuccess()!!.removePrefix("loginSuccess 200 ")])
    }

    @Test
    fun refusedHistoryTokenGivesNoSuccess() {
        initSdk()
        LoginState.userName = "alice"
        run { LoginService.loginWithToken(1, "at-unknown") }
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(null, loginSuccess())
    }

    @Test
    fun logoutClearsTheSessionAndExitAsksTheHostToExit() {
        initSdk()
        run { LoginHelper.loginWithPassword(true, "alice", "secret1") }
        idleUntil { loginSuccess() != null }
        sdk.logout()
        sdk.exit()
        assertEquals(listOf("logout 1200", "logout 1205"), events.filter { it.startsWith("logout") })
        assertTrue(BaseConstance.user_app_session.isEmpty())
    }

    @Test
    fun loginAskedBeforeInitEndsOpensTheAccountPageOnceConfigArrives() {
        sdk.init(activity, "app1", "pack1")
        sdk.login()
        idleUntil { DialogManager.getInstance().currentDialog() is LoginAccountDialog }
        assertTrue(DialogManager.getInstance().currentDialog() is LoginAccountDialog)
        idleUntil { AppPrefsUtils.getInt("SERVER_VERSION") == 1 }
        assertEquals(1, AppPrefsUtils.getInt("SERVER_VERSION"))
    }

    @Test
    fun loginAfterASavedLoginOpensTheHistoryPage() {
        initSdk()
        run { LoginHelper.loginWithPassword(true, "alice", "secret1") }
        idleUntil { loginSuccess() != null }
        sdk.login()
        idleUntil { DialogManager.getInstance().currentDialog() is LoginHistoryDialog }
        assertTrue(DialogManager.getInstance().currentDialog() is LoginHistoryDialog)
    }

    @Test
    fun transferCodeLogsInOnce() {
        initSdk()
        val code = AccountRoutes.of(server).issueTransferCode("100001")
        run { LoginManager.login(isCenter = false, uid = "100001", transferCode = code) }
        idleUntil { loginSuccess() != null }
        assertEquals("100001", server.sessionUids[loginSuccess()!!.removePrefix("loginSuccess 200 ")])
        events.clear()
        run { LoginManager.login(isCenter = false, uid = "100001", transferCode = code) }
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("wrong transfer code", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun guestLoginShowsTheGuestTipsThenEntersTheGameAsTheDevicesGuest() {
        initSdk()
        run { SdkManagerApiGuestAction().execute() }
        idleUntil { DialogManager.getInstance().currentDialog() is GuestTimeTipsDialog }
        assertEquals(UserType.TYPE_USER_GUEST, BaseConstance.userType)
        LoginHelper.finishLogin()
        assertEquals("100002", server.sessionUids[loginSuccess()!!.removePrefix("loginSuccess 200 ")])
        events.clear()
        run { SdkManagerApiGuestAction().execute() }
        idleUntil { server.sessionUids.values.count { it == "100002" } == 2 }
        assertEquals(2, server.sessionUids.values.count { it == "100002" })
    }

    @Test
    fun forcedRealNameSendsAnUnverifiedUserToTheRealNamePage() {
        AccountRoutes.of(server).commonConfig["force_realname"] = 1
        initSdk()
        run { LoginHelper.loginWithPassword(true, "alice", "secret1") }
        idleUntil { DialogManager.getInstance().currentDialog() is RealNameInputPage }
        assertTrue(DialogManager.getInstance().currentDialog() is RealNameInputPage)
        assertEquals(null, loginSuccess())
    }

    @Test
    fun aVerifiedMinorOutsideThePlayHoursIsRefusedWith1009() {
        val backend = AccountRoutes.of(server)
        backend.commonConfig["force_realname"] = 1
        backend.commonConfig["time_limit_minor"] = 1
        backend.minorMorning = 24
        backend.createAccount("kid", "secret2").apply { age = 15; verify = 1 }
        initSdk()
        run { LoginHelper.loginWithPassword(true, "kid", "secret2") }
        idleUntil { events.isNotEmpty() }
        assertTrue(events[0].startsWith("loginFail 1009"))
        assertEquals(null, loginSuccess())
    }
}
