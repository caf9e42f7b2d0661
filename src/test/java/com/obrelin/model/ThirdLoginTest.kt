package com.obrelin.model

import android.view.ViewGroup
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.login.R
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.ui.LoginAccountDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThirdLoginTest : ProviderTestBase() {
    /** Provider icons of the account login page, after the guest icon, in its order. */
    private val providers = listOf("google", "facebook", "x", "line", "google_play", "wx")

    /** Opens the account login page and taps the provider's icon. */
    private fun tapProvider(channel: String): LoginAccountDialog {
        LoginFlow.openLoginByConfig()
        waitFor { DialogManager.getInstance().currentDialog() is LoginAccountDialog }
        val page = DialogManager.getInstance().currentDialog() as LoginAccountDialog
        page.view!!.findViewById<ViewGroup>(R.id.ll_login_type).getChildAt(1 + providers.indexOf(channel)).performClick()
        return page
    }

    private fun signIn(channel: String): String {
        sessions.clear()
        tapProvider(channel)
        answerSignIn(true)
        waitFor { sessions.isNotEmpty() }
        DialogManager.getInstance().finishAllDialog()
        return uidOf(sessions[0])!!
    }

    @Test
    fun eachProviderLogsInToItsAccountAndAgainToTheSameOne() {
        val uids = providers.map { channel ->
            val first = signIn(channel)
            // The account the backend made for the service's user
            assertTrue(BaseConstance.userInfo!!.name.startsWith("${channel}_"))
            SdkManager.getInstance().logout()
            assertEquals(first, signIn(channel))
            first
        }
        assertEquals(providers.size, uids.toSet().size)
    }

    @Test
    fun aCancelledSignInStaysOnTheLoginPage() {
        val page = tapProvider("google")
        answerSignIn(false)
        idle()
        assertTrue(DialogManager.getInstance().currentDialog() === page)
        assertTrue(sessions.isEmpty())
    }
}
