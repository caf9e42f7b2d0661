/*
 * Robolectric tests of the user centre on top of CenterTestBase. They open the main grid through
 * DSCenterManager, move between screens by tapping rows by label, and fill dialogs with
 * verification codes read from the codes the server recorded per purpose and target. Each outcome
 * is observed by polling the security list, HostSession's toast text or the SDK events. Some tests
 * change flags in BaseConstance.respModel.common_config before opening a screen, so that the
 * screen built afterwards uses them.
 */
package com.obrelin.model.center

import android.app.DialogFragment
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.business.ui.waitFor
import com.obrelin.model.center.ui.AccountCancelFragment
import com.obrelin.model.center.ui.BindMailDialog
import com.obrelin.model.center.ui.BindMobileDialog
import com.obrelin.model.center.ui.ChangeMailDialog
import com.obrelin.model.center.ui.ChangeMobileDialog
import com.obrelin.model.center.ui.DeviceDialog
import com.obrelin.model.center.ui.NoticeDialog
import com.obrelin.model.center.ui.SafeSettingFragment
import com.obrelin.model.center.ui.SetPasswordDialogFragment
import com.obrelin.model.center.ui.UserCenterMainFragment
import com.obrelin.model.center.ui.VerifyPasswordDialogFragment
import host.HostSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserCenterTest : CenterTestBase() {

    private fun mainGrid(): UserCenterMainFragment {
        DSCenterManager.getInstance().showUserCenter()
        // top blocks until the grid is the current dialog, so callers can tap its rows right away.
        return top(UserCenterMainFragment::class.java)
    }

    /**
     * The security screen is reached the way a user would, through the grid's "Account security"
     * row.
     */
    private fun security(): SafeSettingFragment {
        mainGrid().tapRow(R.id.ds_center_main_rv, "Account security")
        return top(SafeSettingFragment::class.java)
    }

    /**
     * List contains means the whole row text must equal text, unlike tapRow's substring match.
     * Polling covers rows that appear only after a server reply.
     */
    private fun SafeSettingFragment.waitRow(text: String) =
        waitFor("security row '$text'") { rowTexts(R.id.ds_center_safe_rv).contains(text) }

    /** Asks for a code on [dialog]'s get-code button and returns the one the stand-in sent to [target]. */
    private fun code(dialog: DialogFragment, button: Int, target: String, purpose: String = "bind"): String {
        // The code is read only after the server has recorded one for this purpose and target.
        // "bind" is the purpose for a new phone or e-mail and "change" is the one for verifying
        // the bound one.
        dialog.click(button)
        waitFor("code to $target") { lastCode(purpose, target) != null }
        return lastCode(purpose, target)!!
    }

    @Test
    fun bindAPhoneThenChangeIt() {
        // Set before security() so that the security list, built afterwards, is built with it.
        BaseConstance.respModel!!.common_config.config_register_type = 1
        val safe = security()
        safe.waitRow("Bind a phone to protect your account")
        safe.tapRow(R.id.ds_center_safe_rv, "Bind a phone")
        val bind = top(BindMobileDialog::class.java)
        bind.type(R.id.lyCenter_bindMobile_et, "13800000001")
        bind.type(R.id.lyCenter_bindMobileCode_et, code(bind, R.id.lyCenter_bindMobileGetCode_tv, "13800000001"))
        bind.click(R.id.lyCenter_bindMobileConfirm_tv)
        // After binding, the row shows the masked number: "13800000001" becomes "138****0001".
        safe.waitRow("138****0001")

        safe.tapRow(R.id.ds_center_safe_rv, "138****0001")
        val change = top(ChangeMobileDialog::class.java)
        waitFor("bound phone shown") { change.text(R.id.lyCenter_safeMobile_et) == "138****0001" }
        // The code goes to the old number under purpose "change". Confirming it opens a fresh
        // BindMobileDialog for the new number.
        change.type(R.id.lyCenter_safeMobileCode_et, code(change, R.id.lyCenter_safeMobileGetCode_tv, "13800000001", "change"))
        change.click(R.id.lyCenter_safeMobileConfirm_tv)
        // The first bind dialog would also match the class, so the new instance is told apart by
        // identity.
        val rebind = top(BindMobileDialog::class.java, notThis = bind)
        rebind.type(R.id.lyCenter_bindMobile_et, "13900000002")
        rebind.type(R.id.lyCenter_bindMobileCode_et, code(rebind, R.id.lyCenter_bindMobileGetCode_tv, "13900000002"))
        rebind.click(R.id.lyCenter_bindMobileConfirm_tv)
        safe.waitRow("139****0002")
    }

    @Test
    fun bindAnEmailThenChangeIt() {
        val safe = security()
        safe.waitRow("Bind an e-mail to protect your account")
        safe.tapRow(R.id.ds_center_safe_rv, "Bind an e-mail")
        val bind = top(BindMailDialog::class.java)
        bind.type(R.id.lyCenter_bindMail_et, "alice@example.com")
        bind.type(R.id.lyCenter_bindMailCode_et, code(bind, R.id.lyCenter_bindMailGetCode_tv, "alice@example.com"))
        bind.click(R.id.lyCenter_bindMailConfirm_tv)
        // The expected mask is computed with FormatUtils.formatMail rather than written out.
        val masked = FormatUtils.formatMail("alice@example.com")
        safe.waitRow(masked)

        safe.tapRow(R.id.ds_center_safe_rv, masked)
        val change = top(ChangeMailDialog::class.java)
        waitFor("bound mail shown") { change.text(R.id.lyCenter_safeMail_et) == masked }
        change.type(R.id.lyCenter_safeMailCode_et, code(change, R.id.lyCenter_safeMailGetCode_tv, "alice@example.com", "change"))
        change.click(R.id.lyCenter_safeMailConfirm_tv)
        val rebind = top(BindMailDialog::class.java, notThis = bind)
        rebind.type(R.id.lyCenter_bindMail_et, "bob@example.org")
        rebind.type(R.id.lyCenter_bindMailCode_et, code(rebind, R.id.lyCenter_bindMailGetCode_tv, "bob@example.org"))
        rebind.click(R.id.lyCenter_bindMailConfirm_tv)
        safe.waitRow(FormatUtils.formatMail("bob@example.org"))
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        BindMobileDialog.newInstance().setListener {}
        val bind = top(BindMobileDialog::class.java)
        bind.type(R.id.lyCenter_bindMobile_et, "13800000003")
        val sent = code(bind, R.id.lyCenter_bindMobileGetCode_tv, "13800000003")
        // sent + 1 modulo 1,000,000, padded to six digits, always differs from sent. For example
        // "999999" becomes "000000" and "000123" becomes "000124".
        bind.type(R.id.lyCenter_bindMobileCode_et, "%06d".format((sent.toInt() + 1) % 1_000_000))
        bind.click(R.id.lyCenter_bindMobileConfirm_tv)
        waitFor("toast") { HostSession.toastText()?.toString() == "wrong verification code" }
        // A rejected code keeps the same dialog on top and produces no SDK login or logout event.
        assertTrue(DialogManager.getInstance().currentDialog() === bind)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun anEmptyFieldKeepsTheButtonDisabled() {
        BindMailDialog.show()
        val bind = top(BindMailDialog::class.java)
        val confirm = bind.view!!.findViewById<TextView>(R.id.lyCenter_bindMailConfirm_tv)
        bind.type(R.id.lyCenter_bindMail_et, "alice@example.com")
        // The confirm button needs both the address and the code to be non-empty.
        assertFalse(confirm.isEnabled)
        bind.type(R.id.lyCenter_bindMailCode_et, "123456")
        assertTrue(confirm.isEnabled)
    }

    @Test
    fun changePasswordThenOnlyTheNewOneLogsIn() {
        val safe = security()
        safe.waitRow("Change password")
        safe.tapRow(R.id.ds_center_safe_rv, "Change password")
        val verify = top(VerifyPasswordDialogFragment::class.java)
        verify.type(R.id.lyCenter_verifyPwd_et, "secret1")
        verify.click(R.id.lyCenter_verifyPwdConfirm_tv)
        val set = top(SetPasswordDialogFragment::class.java)
        set.type(R.id.lyCenter_setPwd_et, "better22")
        set.type(R.id.lyCenter_setPwdAgain_et, "better22")
        set.click(R.id.lyCenter_setPwdConfirm_tv)
        waitFor("changed") { HostSession.toastText()?.toString() == "Password changed" }
        // The change is confirmed by the toast. Dialogs are then closed so that the logins below
        // start from a clean stack.
        DialogManager.getInstance().finishAllDialog()

        login("alice", "secret1")
        // Both logins are asynchronous. The old password is refused with a toast, and only the new
        // one adds "loginSuccess 200" to events.
        waitFor("old refused") { HostSession.toastText()?.toString() == "wrong password" }
        login("alice", "better22")
        waitFor("new logs in") { "loginSuccess 200" in events }
    }

    @Test
    fun accountCancellationShowsOnlyWhenEnabledAndLogsOut() {
        val before = security()
        before.waitRow("Change password")
        // With the flag at its default the row is absent. The screen is closed and reopened after
        // the flag is set to 1.
        assertFalse(before.rowTexts(R.id.ds_center_safe_rv).contains("Account cancellation"))
        DialogManager.getInstance().finishAllDialog()
        BaseConstance.respModel!!.common_config.config_enable_account_cancellation = 1
        val safe = security()
        safe.waitRow("Account cancellation")
        safe.tapRow(R.id.ds_center_safe_rv, "Account cancellation")
        top(AccountCancelFragment::class.java).click(R.id.lyCenter_cancelConfirm_tv)
        // Exactly one event is expected: logout with code 1200 and nothing else.
        waitFor("logout") { events == listOf("logout 1200") }
    }

    @Test
    fun theAnnouncementTileShowsWithRealNameOnAndOpensTheNotice() {
        // The tile is hidden at first. Setting force_realname to 1 and reopening the grid brings
        // it, and center.notice sets the text the server returns.
        assertFalse(mainGrid().rowTexts(R.id.ds_center_main_rv).contains("Announcement"))
        DialogManager.getInstance().finishAllDialog()
        BaseConstance.respModel!!.common_config.force_realname = 1
        center.notice = "Maintenance tonight"
        mainGrid().tapRow(R.id.ds_center_main_rv, "Announcement")
        val notice = top(NoticeDialog::class.java)
        waitFor("notice") { notice.text(R.id.lyCenter_notice_tv) == "Maintenance tonight" }
    }

    @Test
    fun loginDevicesListThisDevice() {
        mainGrid().tapRow(R.id.ds_center_main_rv, "Login devices")
        val devices = top(DeviceDialog::class.java)
        // Device rows load from the server, so the test polls until the current device's "This
        // device" row appears.
        waitFor("this device") { devices.rowTexts(R.id.lyCenter_device_rv).contains("This device") }
    }

    @Test
    fun closingTheBindEmailScreenAnswersFalse() {
        var answer: Boolean? = null
        // The callback gets the result. Closing the dialog through finishAllDialog, without
        // binding anything, answers false.
        DSCenterManager.getInstance().showBindEmail { answer = it }
        top(BindMailDialog::class.java)
        DialogManager.getInstance().finishAllDialog()
        waitFor("answer") { answer == false }
    }

    @Test
    fun aRejectedTokenLogsTheUserOut() {
        // A token the server never issued is sent on the next centre request, and the SDK then
        // reports logout with code 1203.
        BaseConstance.user_app_token = "expired"
        mainGrid()
        waitFor("logout") { events == listOf("logout 1203") }
    }
}
