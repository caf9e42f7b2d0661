/*
 * Shared fixture for the login UI tests. Before each test it starts a BackendServer, points
 * HostSession's settings at its URL and builds a plain activity with a fixed ANDROID_ID. It also
 * blanks the saved token and session, registers SDK callbacks that write into session and events,
 * and then blocks until SDK init reports back. The helpers find the current dialog through
 * DialogManager and type into or click its views. They idle the main looper so that posted work
 * has run before the test checks anything. waitFor is top-level so that tests in other packages
 * reuse it.
 */
package com.obrelin.login.business.ui

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import backend.AccountRoutes
import backend.BackendServer
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.login.business.SdkManager
import host.HostSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; replies arrive on other threads. */
fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
    // Each pass runs the main looper's pending tasks and then checks the condition. After
    // timeoutMs (10 s by default) it fails with the label, and between passes it sleeps 10 ms so
    // other threads can deliver replies.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Starts the backend stand-in and the SDK on a plain activity, as the host does. */
abstract class LoginUiTestBase {
    lateinit var server: BackendServer
    lateinit var accounts: AccountRoutes
    lateinit var activity: Activity
    var session: String? = null
    val events = mutableListOf<String>()

    @Before
    fun startSdk() {
        // A previous test's last tap, on its own clock, must not count as a double tap here
        ButtonUtils::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, 0L)
        server = BackendServer.start(0)
        accounts = AccountRoutes.of(server)
        // The URL comes from the running server, so HostSession follows whatever address start
        // gave it.
        HostSession.pointSettingsAt(server.url())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "robo-device-1")
        // These BaseConstance fields are static, so they are blanked so that no token or session
        // from an earlier test carries over.
        BaseConstance.user_app_token = ""
        BaseConstance.user_app_session = ""
        // init stays empty until initSuccess or initFail writes it. waitFor blocks on that, and
        // the assert below fails setup with the failing code and message.
        var init = ""
        SdkManager.getInstance().setCallback {
            initSuccess { init = "ok" }
            initFail { code, msg -> init = "fail $code $msg" }
            // Each login appends "loginSuccess <code>" to events, for example "loginSuccess 200",
            // which subclasses wait for.
            loginSuccess { code, s -> session = s; events += "loginSuccess $code" }
            logout { events += "logout $it" }
        }
        SdkManager.getInstance().init(activity, "app-test", "pack-test")
        waitFor { init.isNotEmpty() }
        assertEquals("ok", init)
    }

    @After
    fun stop() {
        DialogManager.getInstance().finishAllDialog()
        // finishAllDialog's dismissals are allowed to run on the main looper before the server
        // stops.
        idle()
        server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The view of the shown dialog of this class. */
    fun <D : DialogFragment> shown(type: Class<D>): View {
        // Idling first lets a dialog that was just requested become current. The assert message
        // names whatever dialog is actually on top.
        idle()
        val dialog = DialogManager.getInstance().currentDialog()
        assertTrue("$type not shown, current $dialog", type.isInstance(dialog))
        return dialog!!.view!!
    }

    /**
     * setText fires the field's TextWatchers, so screens react, for example by enabling a button,
     * as they would when a user types.
     */
    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Click handlers often post work, so the looper is idled to let it finish before the
        // caller checks views.
        idle()
    }
}
