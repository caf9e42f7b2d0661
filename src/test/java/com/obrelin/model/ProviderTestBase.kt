package com.obrelin.model

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import backend.AccountRoutes
import backend.BackendServer
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.login.business.SdkManager
import host.HostSession
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The SDK started on a plain activity against the backend stand-in, as the host starts it. */
abstract class ProviderTestBase {
    lateinit var server: BackendServer
    lateinit var activity: Activity
    val sessions = mutableListOf<String>()
    val events = mutableListOf<String>()

    @Before
    fun startSdk() {
        server = BackendServer.start(0)
        HostSession.pointSettingsAt(server.url())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SdkManager.getInstance().setCallback {
            initSuccess { events += "initSuccess" }
            loginSuccess { _, session -> sessions += session ?: "" }
            loginFail { code, _ -> events += "loginFail $code" }
        }
        SdkManager.getInstance().init(activity, "app1", "pack1")
        waitFor { "initSuccess" in events }
    }

    @After
    fun stop() {
        DialogManager.getInstance().finishAllDialog()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        System.clearProperty("standin.phone_number")
        server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; replies arrive on other threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    /** The uid the backend gave the session. */
    fun uidOf(session: String): String? = server.sessionUids[session]

    /** The shown dialog (a stand-in page) holding a view with this id. */
    fun page(id: Int): Dialog {
        var found: Dialog? = null
        waitFor {
            idle()
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            found != null
        }
        return found!!
    }

    /** Answers the shown stand-in sign-in page: continue (true) or cancel. */
    fun answerSignIn(proceed: Boolean) {
        val dialog = page(android.R.id.button1) as AlertDialog
        dialog.getButton(if (proceed) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    fun accounts(): AccountRoutes = AccountRoutes.of(server)
}
