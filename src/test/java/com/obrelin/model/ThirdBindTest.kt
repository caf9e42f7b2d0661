package com.obrelin.model

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.ui.LoginAccountDialog
import com.obrelin.model.center.CenterTestBase
import com.obrelin.model.center.DSCenterManager
import com.obrelin.model.center.R
import com.obrelin.model.center.ui.ThirdBindDialog
import com.obrelin.model.center.ui.UserCenterMainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ThirdBindTest : CenterTestBase() {

    private fun continueSignIn() {
        waitFor("sign-in page") { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing } }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun linkGoogleInAccountManagementThenLogInWithItToTheSameAccount() {
        val alice = BaseConstance.userInfo!!.uid
        DSCenterManager.getInstance().showUserCenter()
        top(UserCenterMainFragment::class.java).tapRow(R.id.ds_center_main_rv, "Account management")
        val manage = top(ThirdBindDialog::class.java)
        waitFor("rows") { manage.rowTexts(R.id.rv_third_login).contains("Google") }
        manage.tapRow(R.id.rv_third_login, "Google")
        continueSignIn()
        waitFor("bound") { manage.rowTexts(R.id.rv_third_login).first() == "Bound" }

        DialogManager.getInstance().finishAllDialog()
        SdkManager.getInstance().logout()
        LoginFlow.openLoginByConfig()
        val page = top(LoginAccountDialog::class.java)
        // Google is the first provider icon, after the guest one
        page.view!!.findViewById<ViewGroup>(com.obrelin.login.R.id.ll_login_type).getChildAt(1).performClick()
        continueSignIn()
        waitFor("login") { "loginSuccess 200" in events }
        assertEquals(alice, server.sessionUids[BaseConstance.user_app_session])
    }
}
