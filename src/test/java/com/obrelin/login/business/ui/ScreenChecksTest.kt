package com.obrelin.login.business.ui

import androidx.core.os.bundleOf
import com.obrelin.login.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screens' own checks, before anything reaches the server. */
@RunWith(RobolectricTestRunner::class)
class ScreenChecksTest : LoginUiTestBase() {

    @Test
    fun registrationRefusesMismatchedPasswords() {
        RegisterNextStepDialog.show(bundleOf("EMAIL_TAG" to "a@b.example", "EMAIL_REGISTER_PWD_CODE" to "123456"))
        val page = shown(EmailRegisterPasswordDialog::class.java)
        page.type(R.id.et_register_email_password, "secret1")
        page.type(R.id.et_register_email_password_check, "secret2")
        page.tap(R.id.tv_register_email_password)
        assertEquals(activity.getString(R.string.login_pwd_input_pwd_tip_check), lastToast())
        shown(EmailRegisterPasswordDialog::class.java)
    }

    @Test
    fun smsCodeAsksForTheAgreementFirst() {
        PhoneLoginPage.show()
        val page = shown(SmsLoginDialog::class.java)
        page.type(R.id.ds_sms_login_account_et, "13800000000")
        page.tap(R.id.view_verify_code)
        shown(PrivacyDialog::class.java)
    }

    @Test
    fun realNameRefusesAMalformedIdNumber() {
        RealNameInputPage.show(bundleOf("isSession" to false, "reName" to false))
        val page = shown(RealNameInputPage::class.java)
        page.type(R.id.lyRealName_name_et, "Li Lei")
        page.type(R.id.lyRealName_idCard_et, "12345")
        page.tap(R.id.lyRealName_submit_tv)
        assertEquals(activity.getString(R.string.login_ui_id_card_invalid), lastToast())
    }
}
