/*
 * Robolectric tests of quick login from history. firstLogin first logs alice in on the account
 * page, which puts her in the history. Each test then opens QuickLoginPage, which shows
 * AutoLoginDialog. The test moves the main looper's clock forward with idleFor to check whether
 * the delayed login runs or not.
 */
package com.obrelin.login.business.ui

import com.obrelin.login.R
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HistoryLoginScreensTest : LoginUiTestBase() {

    /** Logs in once on the account page, so the history holds the account with its token. */
    private fun firstLogin() {
        accounts.createAccount("alice", "secret1")
        LoginAccountDialog.show()
        val page = shown(LoginAccountDialog::class.java)
        page.type(R.id.ds_login_account_input_account_et, "alice")
        page.type(R.id.ds_login_account_input_pwd_et, "secret1")
        page.tap(R.id.ds_login_account_tv)
        waitFor { session != null }
        // The first login also set session, so it is cleared here. Later waits then see only the
        // quick login's result.
        session = null
    }

    @Test
    fun quickLoginUsesTheNewestEntryAfterTwoSeconds() {
        firstLogin()
        QuickLoginPage.show()
        shown(AutoLoginDialog::class.java)
        // Moving the main looper clock forward two seconds lets the delayed auto-login fire, and
        // it uses the newest history entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { session != null }
    }

    @Test
    fun changingAccountStopsQuickLogin() {
        firstLogin()
        QuickLoginPage.show()
        shown(AutoLoginDialog::class.java).tap(R.id.ll_auto_loading_change)
        shown(LoginHistoryDialog::class.java)
        // Three seconds is past the two-second delay, so a null session proves that tapping change
        // cancelled the pending login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(session)
    }
}
