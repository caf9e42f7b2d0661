package com.obrelin.model.phone

import android.app.AlertDialog
import android.view.View
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.ui.SmsLoginDialog
import com.obrelin.model.ProviderTestBase
import com.obrelin.provider.common.ProviderConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest : ProviderTestBase() {

    @Before
    fun phoneServer() {
        // A server in phone registration mode, where login tries one-click first
        BaseConstance.respModel!!.common_config.config_register_type = 1
    }

    /** login() as the game's doLogin calls it; the one-click manager is set up as on first login. */
    private fun login(number: String?) {
        number?.let { System.setProperty("standin.phone_number", it) }
        ProviderConstant.phoneLoginManager!!.init()
        idle()
        SdkManager.getInstance().login()
    }

    private fun oneClickOff() = LYSDKUtils.getDeviceCPU() == "x86"

    private fun smsPageShown() = waitFor { DialogManager.getInstance().currentDialog() is SmsLoginDialog }

    @Test
    fun oneClickLoginWithThisMachinesNumberLogsInToThatNumbersAccount() {
        login("13800138000")
        if (oneClickOff()) return smsPageShown()
        val page = page(android.R.id.button1)
        assertEquals("138****8000", page.findViewById<android.widget.TextView>(android.R.id.text1).text)
        page.findViewById<View>(android.R.id.button1).performClick()
        // The privacy box is unticked: the pop-up asks first, its agree logs in
        (page(android.R.id.button1) as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { sessions.isNotEmpty() }
        assertEquals(BaseConstance.userInfo!!.uid, uidOf(sessions[0]))
        assertEquals("13800138000", BaseConstance.userInfo!!.phone)
        assertTrue(!page.isShowing)
    }

    @Test
    fun otherLoginOnTheOneClickPageOpensSmsLogin() {
        login("13800138000")
        if (oneClickOff()) return smsPageShown()
        page(android.R.id.button2).findViewById<View>(android.R.id.button2).performClick()
        smsPageShown()
        assertTrue(sessions.isEmpty())
    }

    @Test
    fun withNoNumberLoginGoesStraightToSmsLogin() {
        login(null)
        smsPageShown()
        assertEquals(true, ProviderConstant.phoneLoginManager!!.isNotUseLogin())
    }
}
