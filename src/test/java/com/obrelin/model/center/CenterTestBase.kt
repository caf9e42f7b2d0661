package com.obrelin.model.center

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.AccountRoutes
import backend.BackendServer
import backend.CenterRoutes
import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.call.SdkCallBack
import com.obrelin.resource.ServerConfig
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A logged-in account on the backend stand-in, a host activity, and ways to drive the screens. */
abstract class CenterTestBase {
    lateinit var server: BackendServer
    lateinit var center: CenterRoutes
    lateinit var activity: Activity
    val logouts = mutableListOf<Int>()

    @Before
    fun startUp() {
        server = BackendServer.start(0)
        center = CenterRoutes.of(server)
        ServerConfig.releaseURL = server.url()
        ProviderConstant.BASE_URL = server.url()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseConstance.activity = activity
        BaseConstance.respModel = null
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "robo-device-1")
        CallBack.sdkCallback = object : SdkCallBack {
            override fun initSuccess(code: Int?, msg: String?) {}
            override fun initFail(code: Int?, msg: String?) {}
            override fun loginSuccess(code: Int, session: String?) {}
            override fun loginFail(code: Int, msg: String?) {}
            override fun logout(code: Int) { logouts.add(code) }
            override fun paySuccess(code: Int) {}
            override fun payCancel() {}
            override fun payFail(code: Int, msg: String?) {}
        }
        login("u1001", "secret1")
    }

    @After
    fun tearDown() {
        DialogManager.getInstance().finishAllDialog()
        DSCenterManager.getInstance().hideFloatLogo()
        idle()
        server.stop()
    }

    /** Logs [uid] in with [password] (the session the center works with). */
    fun login(uid: String, password: String) {
        AccountRoutes.passwords[uid] = password
        AccountRoutes.tokens["tk-$uid"] = uid
        BaseConstance.user_app_token = "tk-$uid"
        BaseConstance.userInfo = UserDetailInfo().apply { this.uid = uid }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            activity.fragmentManager.executePendingTransactions()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Waits for a dialog of [type] on top of the SDK's dialog stack and returns it. */
    fun <T : DialogFragment> top(type: Class<T>): T {
        waitFor(type.simpleName) { type.isInstance(DialogManager.getInstance().currentDialog()) }
        return type.cast(DialogManager.getInstance().currentDialog())!!
    }

    fun DialogFragment.text(id: Int): String = view!!.findViewById<TextView>(id).text.toString()

    fun DialogFragment.type(id: Int, text: String) = view!!.findViewById<EditText>(id).setText(text)

    fun DialogFragment.click(id: Int) {
        check(view!!.findViewById<View>(id).performClick())
    }

    /** Lays the list out and taps the row whose texts contain [label]. */
    fun DialogFragment.tapRow(listId: Int, label: String) {
        val row = rows(listId).firstOrNull { texts(it).any { t -> t.contains(label) } }
            ?: throw AssertionError("no row '$label' in ${rows(listId).map { texts(it) }}")
        row.performClick()
    }

    fun DialogFragment.rows(listId: Int): List<View> {
        val rv = view!!.findViewById<RecyclerView>(listId)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun lastToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
}
