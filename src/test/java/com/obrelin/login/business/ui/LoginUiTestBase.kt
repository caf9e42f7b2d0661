package com.obrelin.login.business.ui

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.AccountRoutes
import backend.BackendServer
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.login.business.SdkManager
import com.obrelin.resource.ServerConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the backend stand-in and the SDK on a plain activity, as the host does. */
abstract class LoginUiTestBase {
    lateinit var server: BackendServer
    lateinit var accounts: AccountRoutes
    lateinit var activity: Activity
    var session: String? = null
    var failCode: Int? = null

    @Before
    fun startSdk() {
        server = BackendServer.start(0)
        accounts = AccountRoutes.of(server)
        ServerConfig.releaseURL = server.url()
        ServerConfig.qaURL = server.url()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var inited = false
        SdkManager.getInstance().setCallback {
            initSuccess { inited = true }
            loginSuccess { _, s -> session = s }
            loginFail { code, _ -> failCode = code }
        }
        SdkManager.getInstance().init(activity, "app-test", "pack-test")
        waitFor { inited }
    }

    @After
    fun stop() {
        DialogManager.getInstance().finishAllDialog()
        idle()
        server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; network replies arrive on other threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    /** The view of the shown dialog of this class. */
    fun <D : DialogFragment> shown(type: Class<D>): View {
        idle()
        val dialog = DialogManager.getInstance().currentDialog()
        assertTrue("$type not shown, current $dialog", type.isInstance(dialog))
        return dialog!!.view!!
    }

    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** The text of the SDK's last toast (a TextView toast). */
    fun lastToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
}
