/*
 * Robolectric tests of the account login screens, built on LoginUiTestBase. Each test opens a
 * dialog through its static show call and takes that dialog's view from shown. It then types into
 * the account and password fields with the base's View.type and taps with View.tap. A finished
 * login shows up when the session field, filled by the base's loginSuccess callback, becomes
 * non-null, and the tests poll for that with waitFor.
 */
package com.obrelin.login.business.ui

import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountLoginScreensTest : LoginUiTestBase() {

    private fun loginOnHub(user: String, pwd: String) {
        LoginAccountDialog.show()
        val page = shown(LoginAccountDialog::class.java)
        page.type(R.id.ds_login_account_input_account_et, user)
        page.type(R.id.ds_login_account_input_pwd_et, pwd)
        page.tap(R.id.ds_login_account_tv)
    }

    @Test
    fun enterStaysOffUntilBothFieldsAreFilled() {
        LoginAccountDialog.show()
        val page = shown(LoginAccountDialog::class.java)
        page.type(R.id.ds_login_account_input_account_et, "alice")
        page.type(R.id.ds_login_account_input_pwd_et, "   ")
        // The password is only spaces, so it counts as empty and the enter button stays disabled
        // even though an account is typed.
        assertFalse(page.findViewById<android.view.View>(R.id.ds_login_account_tv).isEnabled)
    }

    @Test
    fun untickedAgreementAsksFirstThenLogsIn() {
        accounts.createAccount("bob", "secret2")
        SdkLoginDialog.show()
        val page = shown(SdkLoginDialog::class.java)
        page.type(R.id.ds_login_account_input_account_et, "bob")
        page.type(R.id.ds_login_account_input_pwd_et, "secret2")
        // The agreement box starts unticked, so tapping enter opens PrivacyDialog first instead of
        // logging in.
        page.tap(R.id.ds_login_account_tv)
        shown(PrivacyDialog::class.java).tap(R.id.lyLogin_agree_tv)
        // Agreeing in PrivacyDialog ticks the agreement box on the page underneath, and the login
        // carries on; the session is then awaited.
        assertTrue(page.findViewById<CheckBox>(R.id.cb_sdk_agreement).isChecked)
        waitFor { session != null }
    }

    @Test
    fun chooserOpensTheAccountPage() {
        ThirdLoginDialog.showLogin()
        val list = shown(ThirdLoginDialog::class.java).findViewById<RecyclerView>(R.id.rv_third_login)
        // A RecyclerView with no measure and layout has no child views, so
        // findViewHolderForAdapterPosition would return null below.
        list.measure(0, 0)
        list.layout(0, 0, 600, 600)
        // The account entry, then the six providers the stand-in's config turns on
        assertEquals(7, list.adapter!!.itemCount)
        // Position 0 is the account entry, and clicking its row replaces the chooser with
        // LoginAccountDialog.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shown(LoginAccountDialog::class.java)
    }
}
