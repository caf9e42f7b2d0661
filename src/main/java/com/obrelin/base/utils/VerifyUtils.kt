/*
 * Input checks of the SDK forms. Each verify* shows the reason as a toast when a value is
 * rejected; isMail is silent.
 */
package com.obrelin.base.utils

import com.obrelin.base.baselibrary.R
import com.obrelin.base.common.BaseConstance

object VerifyUtils {

    /**
     * The phone number must be 11 digits starting with 1, after trimming.
     */
    private val PHONE = Regex("^1\\d{10}$")
    /**
     * The code must be 4 to 6 digits, after trimming.
     */
    private val CODE = Regex("^\\d{4,6}$")
    private val MAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    /**
     * The password must be 6 to 20 printable non-space ASCII characters. It is not trimmed, so a
     * leading or trailing space rejects it.
     */
    private val PASSWORD = Regex("^[\\x21-\\x7E]{6,20}$")

    fun isMail(text: String): Boolean = MAIL.matches(text.trim())

    fun verifyPhone(phone: String): Boolean = check(PHONE.matches(phone.trim()), R.string.ds_sdk_verify_phone_error)

    fun verifyMail(mail: String): Boolean = check(isMail(mail), R.string.ds_sdk_verify_mail_error)

    fun verifyPassword(password: String): Boolean =
        check(PASSWORD.matches(password), R.string.ds_sdk_verify_password_error)

    /**
     * && stops at the first rejection, so only that check's toast appears.
     */
    fun verifyPhoneCode(phone: String, code: String): Boolean = verifyPhone(phone) && verifyCode(code)

    fun verifyMailCode(mail: String, code: String): Boolean = verifyMail(mail) && verifyCode(code)

    fun verifyPhoneCodePassword(phone: String, code: String, password: String): Boolean =
        verifyPhoneCode(phone, code) && verifyPassword(password)

    fun verifyMailCodePassword(mail: String, code: String, password: String): Boolean =
        verifyMailCode(mail, code) && verifyPassword(password)

    private fun verifyCode(code: String): Boolean = check(CODE.matches(code.trim()), R.string.ds_sdk_verify_code_error)

    private fun check(ok: Boolean, message: Int): Boolean {
        // The result passes through unchanged; the toast is only a side effect on rejection.
        if (!ok) ToastUtils.showShort(BaseConstance.activity?.getString(message) ?: "")
        return ok
    }
}
