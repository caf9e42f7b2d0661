/*
 * Builds the tappable agreement prompt for login screens and writes login history entries. Both
 * text builders join a prompt, a user-agreement label and a privacy label with one comma, pad the
 * labels with spaces outside Chinese, and mark each label with a span from createLinkSpan that
 * opens AgreementPage with its URL. URLs come from language config and fall back to per-language
 * defaults. saveCurrentLogin copies the shared LoginState while saveLogin takes explicit
 * credentials; both pass the current time to saveAddHistory. JvmName exposes these functions to
 * Java as static methods of LoginAgreement.
 */
@file:JvmName("LoginAgreement")

package com.obrelin.login.business.common

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.config.LanguageType
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R
import com.obrelin.login.business.ui.AgreementPage
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.saveAddHistory

/*
 *
 * describe 登陆协议
 *
 */

/**
 * 保存当前登陆记录
 */
fun saveCurrentLogin() {
    // LoginState is read at call time, so it must be filled before this runs; the same app token
    // fills both token slots.
    with(LoginState) {
        saveAddHistory(
            LoginHistoryData(
                userName,
                password,
                BaseConstance.user_app_token,
                BaseConstance.user_app_token,
                System.currentTimeMillis(),
                loginType
            )
        )
    }
}

/**
 *
 * describe 显示弹窗的协议
 *
 */
fun setLoginAgreementText(tv: TextView) {
    val msg = FormatUtils.formatShowString("SDK_AGREEMENT_DIALOG_TIPS", R.string.login_read_and_agree_dialog_tips)
    val userAgreement = formatForLanguage(
        FormatUtils.formatShowString("SDK_GLOBLE_USERAGREEMENT", R.string.login_user_agreement)
    )
    val privacyPolicy = formatForLanguage(
        FormatUtils.formatShowString("SDK_GLOBLE_PRIVACYPOLICY", R.string.login_private_agreement)
    )
    // The span offsets below rely on this exact layout. Example: msg of length 10 and
    // userAgreement of length 6 give a first span of [10,16), a comma at 16, and a privacy span
    // starting at 17; changing the separator means changing every +1.
    val text = "$msg$userAgreement,$privacyPolicy"
    // Hides the tap highlight that LinkMovementMethod would draw behind a pressed link.
    tv.highlightColor = Color.TRANSPARENT
    val spannableString = SpannableStringBuilder()
    spannableString.append(text)
    // Used as an expression, this when must cover every LanguageType value, so a new language
    // needs its own URL branch here.
    val default = when (BaseConstance.getCurrentLanguage()) {
        LanguageType.CHINESE -> {
            ProviderConstant.USER_AGREEMENT_ZH
        }
        LanguageType.JAPANESE -> {
            ProviderConstant.USER_AGREEMENT_JP
        }
        LanguageType.ENGLISH -> {
            ProviderConstant.USER_AGREEMENT_EN
        }
        LanguageType.TRADITIONAL_CHINESE -> {
            ProviderConstant.USER_AGREEMENT_TW
        }
    }
    // The config value wins and the default is used only when the lookup returns null.
    val userAgreementUrl = getLanguageConfigInfo("SDK_POPUP_AGREEMENT_USER") ?: default
    val privacyPolicyUrl =
        getLanguageConfigInfo("SDK_POPUP_AGREEMENT_PRIVACY") ?: "https://accounts.example/privacy"
    spannableString.setSpan(
        createLinkSpan(userAgreementUrl, userAgreement),
        msg.length,
        msg.length + userAgreement.length,
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
        createLinkSpan(privacyPolicyUrl, privacyPolicy),
        msg.length + userAgreement.length + 1,
        msg.length + userAgreement.length + 1 + privacyPolicy.length,
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // Without this movement method the ClickableSpans never get taps.
    tv.movementMethod = LinkMovementMethod.getInstance()
    tv.text = spannableString
}

/**
 *
 * describe 保存登录
 *
 */
fun saveLogin(userName: String, password: String) {
    // Entry without tokens, with the login type fixed at 1, the same as LoginState's default
    // loginType.
    saveAddHistory(
        LoginHistoryData(
            userName,
            password,
            "",
            "",
            System.currentTimeMillis(),
            1
        )
    )
}

/**
 * describe 非中文时在文字两侧加入空格
 *
 */
private fun formatForLanguage(string: String): String {
    // Example: a non-Chinese label "Terms" becomes " Terms ", two characters longer, and the span
    // offsets include that padding.
    return if (BaseConstance.getCurrentLanguage() == LanguageType.CHINESE) {
        string
    } else {
        " $string "
    }
}

/**
 *
 * describe 显示的协议(粗)
 *
 */
fun setBoldAgreementText(tv: TextView) {
    // Same steps as setLoginAgreementText, but with another prompt key and bold text.
    val msg = FormatUtils.formatShowString("SDK_GLOBLE_AGREEMENT_TIPS", R.string.login_read_and_agree)
    val userAgreement = formatForLanguage(
        FormatUtils.formatShowString("SDK_GLOBLE_USERAGREEMENT", R.string.login_user_agreement)
    )
    val privacyPolicy = formatForLanguage(
        FormatUtils.formatShowString("SDK_GLOBLE_PRIVACYPOLICY", R.string.login_private_agreement)
    )
    val text = "$msg$userAgreement,$privacyPolicy"
    tv.highlightColor = Color.TRANSPARENT
    val spannableString = SpannableStringBuilder()
    spannableString.append(text)
    val default = when (BaseConstance.getCurrentLanguage()) {
        LanguageType.CHINESE -> {
            ProviderConstant.USER_AGREEMENT_ZH
        }
        LanguageType.JAPANESE ->{
            ProviderConstant.USER_AGREEMENT_JP
        }
        LanguageType.ENGLISH ->{
            ProviderConstant.USER_AGREEMENT_EN
        }
        LanguageType.TRADITIONAL_CHINESE ->{
            ProviderConstant.USER_AGREEMENT_TW
        }
    }
    val userAgreementUrl = getLanguageConfigInfo("SDK_POPUP_AGREEMENT_USER") ?: default
    val privacyPolicyUrl =
        getLanguageConfigInfo("SDK_POPUP_AGREEMENT_PRIVACY") ?: "https://accounts.example/privacy"
    spannableString.setSpan(
        createLinkSpan(userAgreementUrl, userAgreement),
        msg.length,
        msg.length + userAgreement.length,
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
        createLinkSpan(privacyPolicyUrl, privacyPolicy),
        msg.length + userAgreement.length + 1,
        msg.length + userAgreement.length + 1 + privacyPolicy.length,
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    tv.movementMethod = LinkMovementMethod.getInstance()
    tv.text = spannableString
    // Bold is applied to the whole TextView, prompt included, not just the links.
    tv.setTypeface(null, Typeface.BOLD)
}

/**
 *
 * describe 创建协议跳转界面
 *
 */
private fun createLinkSpan(url: String, text: String): ClickableSpan {
    // A tap opens AgreementPage with the span's URL and its visible label.
    return object : ClickableSpan() {
        override fun onClick(widget: View) = AgreementPage.open(url, text)
        /**
         * super is not called, so the link is never underlined; the color comes from the current
         * activity's theme attribute and stays unchanged when BaseConstance.activity is null.
         */
        override fun updateDrawState(ds: TextPaint) {
            BaseConstance.activity?.let {
                ds.color = ContextCompat.getColor(
                    it,
                    FormatUtils.getAttrId(it, com.obrelin.provider.R.attr.ds_sdk_button_null_text_color)
                )
            }
        }
    }
}
