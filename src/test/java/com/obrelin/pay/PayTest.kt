/*
 * Robolectric tests of the payment flow against a BackendServer without going through the login
 * screens. setUp points both base URLs at the server and fills BaseConstance with a token for a
 * new account, a pack id, a user type and an empty RespModel. It also installs WeChatApp's package
 * and records every pay outcome from CallBack.sdkCallback into results. openPayScreen calls
 * DSPayManager.openPay, builds the LYPayActivity it started, and waits for the server's reply.
 * tapResult presses a button on the result panel, and tearDown clears the static callbacks and
 * sandbox mode.
 */
package com.obrelin.pay

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.AccountRoutes
import backend.BackendServer
import backend.PayRoutes
import com.obrelin.base.bean.RespModel
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.login.business.ui.waitFor
import com.obrelin.pay.lib.R
import com.obrelin.pay.ui.LYPayActivity
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.call.SdkCallBack
import com.obrelin.resource.ServerConfig
import com.syrador.official.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wechat.WeChatApp

@RunWith(RobolectricTestRunner::class)
class PayTest {
    companion object {
        /** One server per sandbox: the pay client keeps the base URL it was first built with. */
        val server: BackendServer by lazy { BackendServer.start(0) }
    }

    private val results = mutableListOf<String>()
    private lateinit var app: Application
    private lateinit var game: Activity

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Both settings are written each test. The lazy server keeps one URL for the whole
        // sandbox, so they always match.
        ServerConfig.releaseURL = server.url()
        ProviderConstant.BASE_URL = server.url()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseConstance.activity = game
        val accounts = AccountRoutes.of(server)
        // The pay requests carry a token the server itself issued for the new "payer" account.
        BaseConstance.user_app_token = accounts.newToken(accounts.createAccount("payer", "secret1"))
        BaseConstance.sid = "pack1"
        BaseConstance.userType = UserType.TYPE_USER_NORMAL
        BaseConstance.respModel = RespModel()
        WeChatApp.paid = false
        // WeChatApp's paid flag is reset and its package is installed, so package lookups during
        // payment find it.
        shadowOf(app.packageManager).installPackage(WeChatApp.packageInfo())
        CallBack.sdkCallback = object : SdkCallBack {
            override fun initSuccess(code: Int?, msg: String?) {}
            override fun initFail(code: Int?, msg: String?) {}
            override fun loginSuccess(code: Int, session: String?) {}
            override fun loginFail(code: Int, msg: String?) {}
            override fun logout(code: Int) {}
            override fun paySuccess(code: Int) { results.add("paySuccess:$code") }
            override fun payCancel() { results.add("payCancel") }
            override fun payFail(code: Int, msg: String?) { results.add("payFail:$code") }
        }
    }

    @After
    fun tearDown() {
        // These are static, so clearing them keeps one test's callbacks from recording into
        // another test's results.
        CallBack.sdkCallback = null
        ProviderConstant.innerCallBack = null
        DSPayManager.instance.setSandBox(false)
    }

    /**
     * Every order starts with the same seven fields. putString replaces existing keys, so
     * order("app_order_id" to "o3") overrides o1.
     */
    private fun order(vararg extra: Pair<String, String>) = Bundle().apply {
        putString("amount", "6")
        putString("app_order_id", "o1")
        putString("app_uid", "u1")
        putString("app_username", "n")
        putString("product_id", "p1")
        putString("product_name", "Gems")
        putString("notify_uri", "http://127.0.0.1/notify")
        extra.forEach { putString(it.first, it.second) }
    }

    /** openPay without sandbox: the pay screen DSPayManager started, with the server's types. */
    private fun openPayScreen(bundle: Bundle): LYPayActivity {
        // Robolectric records the started activity instead of launching it, so the test builds
        // LYPayActivity itself from the same intent.
        DSPayManager.instance.openPay(bundle)
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(LYPayActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(LYPayActivity::class.java, intent).setup().get()
        // The confirm button enables once the server's pay types arrive. A result ends the wait
        // early if the screen failed instead.
        waitFor { screen.findViewById<View>(R.id.ds_pay_confirm_tv).isEnabled || results.isNotEmpty() }
        return screen
    }

    private fun tapResult(screen: Activity, text: Int) {
        val panel = screen.window.decorView.findViewWithTag<ViewGroup>("Pay_Result_View_Tag")
        // The result panel's last child holds the buttons. The button is picked by comparing its
        // text with the string resource.
        val buttons = panel.getChildAt(panel.childCount - 1) as ViewGroup
        (0 until buttons.childCount).map { buttons.getChildAt(it) as TextView }
            .first { it.text == screen.getString(text) }.performClick()
    }

    @Test
    fun weChatPaidReportsSuccess() {
        // With paid set, WeChatApp's answer reports a completed payment.
        WeChatApp.paid = true
        val screen = openPayScreen(order("app_order_id" to "o3"))
        screen.findViewById<View>(R.id.ds_pay_confirm_tv).performClick()
        // Confirming starts an activity from the application. WeChatApp.answer handles that
        // intent, and the WXPayEntryActivity it starts is built so it receives the result.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        WeChatApp.answer(app, shadowOf(app).nextStartedActivity)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        tapResult(screen, R.string.ds_sdk_text_confirm)
        // Exactly one callback is expected: paySuccess with code 2000.
        assertEquals(listOf("paySuccess:2000"), results)
    }

    @Test
    fun missingAmountIsRefusedByTheServerAndFails() {
        val before = PayRoutes.of(server).orders.size
        val screen = openPayScreen(order().apply { remove("amount") })
        // Without an amount the screen still opens and shows an amount of 0.
        assertEquals(screen.getString(R.string.ds_pay_amount, 0),
            screen.findViewById<TextView>(R.id.ds_pay_amount_tv).text.toString())
        screen.findViewById<View>(R.id.ds_pay_confirm_tv).performClick()
        waitFor { screen.window.decorView.findViewWithTag<View>("Pay_Result_View_Tag") != null }
        tapResult(screen, R.string.ds_pay_cancelPay)
        // The server refuses the order. Cancelling on the result panel reports payFail with code
        // 2011, and the server's order count is unchanged.
        assertEquals(listOf("payFail:2011"), results)
        assertEquals(before, PayRoutes.of(server).orders.size)
    }
}
