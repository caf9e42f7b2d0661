/*
 * Names the screens use for the agreement text and the history entry in LoginAgreement.kt, and
 * the credential encoding for the guest upgrade.
 */
package com.obrelin.login.business.common

import android.widget.TextView
import com.obrelin.wb.util.LYSDKLayoutTool

object AgreementHelper {
    fun bindAgreement(tv: TextView) = setBoldAgreementText(tv)
}

object AgreementStyler {
    fun styleAgreement(tv: TextView) = setBoldAgreementText(tv)
}

fun initAgreementText(tv: TextView) = setBoldAgreementText(tv)

fun TextView.setupPrivacyText() = setLoginAgreementText(this)

fun saveAccount(account: String, password: String) = saveLogin(account, password)

fun saveLoginInfo(account: String, password: String) = saveLogin(account, password)

/** Encodes the upgrade credentials with the SDK's codec. */
fun encrypt(plain: String): String? = LYSDKLayoutTool.e(plain.toByteArray())
