/*
 * Shows the phone-number and SMS-code login screen and sends its buttons to small action objects
 * that call the login API. initView first initialises every provider login manager. It then reads
 * two flags: whether phone login is disabled, and whether back should open history login. Together
 * with isHaveHistoryRecord, these flags decide the back arrow, the self-number row and where
 * onBack goes. Sending a code runs SendSmsCodeAction, or VerifyAndSendSmsCodeAction after the
 * agreement prompt; on success both call startCountDown, which owns the single timer field that
 * onDestroyView cancels. Logging in runs PhoneCodeLoginAction or VerifyPhoneCodeAction in the same
 * way.
 */
package com.obrelin.login.business.ui

import android.app.DialogFragment
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.TouchDelegate
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyViewTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.abs.onClose
import com.obrelin.login.business.abs.showAgreementTips
import com.obrelin.login.business.common.AgreementHelper
import com.obrelin.login.business.common.LoginStore
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isHaveHistoryRecord
import kotlinx.coroutines.Dispatchers

class SmsLoginDialog : BaseLoginDialog() {

    /**
     * At most one countdown exists at a time: startCountDown cancels the old timer before
     * replacing it, and onDestroyView cancels the timer and clears it.
     */
    private var timer: LyViewTimerDown? = null

    override fun getLayout() = R.layout.login_layout_sms_login
    /**
     * Read once in initView from preferences; when it is true and a history record exists, back
     * opens the history login dialog.
     */
    private var isHistoryToLogin = false
    /**
     * Starts true and stays true when there is no phone login manager, because the elvis fallback
     * in initView is true; false shows the self-number row and lets back start phone login.
     */
    private var isNotUseLogin = true
    override fun initView(view: View) {
        // Each provider manager is initialised here and skipped when its ProviderConstant entry is
        // null; the phone manager is initialised before isNotUseLogin is queried on it.
        ProviderConstant.phoneLoginManager?.init()
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()
        isNotUseLogin = ProviderConstant.phoneLoginManager?.isNotUseLogin() ?: true

        isHistoryToLogin = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")
        val ivBack = view.findViewById<ImageView>(R.id.back)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val ivLoginCheckLogo = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val lySmsLoginCodeEt: EditText = view.findViewById(R.id.ds_sms_login_code_et)
        val lySmsLoginTv: AppCompatTextView = view.findViewById(R.id.ds_sms_login_tv)
        val lySmsLoginVerifyCodeTv: TextView =
            view.findViewById(R.id.ds_sms_login_verify_code_tv)
        val lyViewVerifyCode: View = view.findViewById(R.id.view_verify_code)
        val lySmsLoginAccountEt: EditText = view.findViewById(R.id.ds_sms_login_account_et)
        val llCb = view.findViewById<LinearLayout>(R.id.ll_cb)
        val cbSdkAgreement = view.findViewById<CheckBox>(R.id.cb_sdk_agreement)
        val tvSdkAgreement = view.findViewById<TextView>(R.id.tv_sdk_agreement)
        val dsSmsLoginSelfNumTv = view.findViewById<TextView>(R.id.ds_sms_login_self_num_tv)
        val lyViewSelfNum = view.findViewById<View>(R.id.view_self_num)
        val llLoginCheckAccount = view.findViewById<LinearLayout>(R.id.ll_login_check_account)
        val llLoginCheckWx = view.findViewById<LinearLayout>(R.id.ll_login_check_wx)

        val tvLoginCheckAccount = view.findViewById<TextView>(R.id.tv_login_check_account)
        tvLoginCheckAccount.text =
            FormatUtils.formatShowString(
                "SDK_LOGIN_NAME_LY",
                R.string.login_sms_login_type_account
            )
        val tvLoginCheckWx = view.findViewById<TextView>(R.id.tv_login_check_wx)
        tvLoginCheckWx.text =
            FormatUtils.formatShowString("SDK_LOGIN_NAME_WX", R.string.login_type_wx)

        lySmsLoginCodeEt.hint =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_INPUTVERIFYCODE",
                R.string.login_verification_code_hint_tips
            )
        lySmsLoginTv.text =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_ENTER_THE_GAME",
                R.string.ds_sdk_enter_game_text
            )
        lySmsLoginVerifyCodeTv.text = FormatUtils.getVerifyCode()
        dsSmsLoginSelfNumTv.text =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_SELF_PHONE_NUMBER",
                R.string.login_button_self_phone_number
            )
        lySmsLoginAccountEt.hint = FormatUtils.getInputPhone()

        // The pending phone is consumed: it is read and then cleared, so it fills the field only
        // this once, and a blank value leaves the field empty so the hint shows.
        val pendingPhone = LoginStore.getPendingPhone()
        LoginStore.setPendingPhone("")
        if (pendingPhone.isNotBlank()) {
            lySmsLoginAccountEt.setText(pendingPhone)
        }

        // The logo attribute depends on language, using the Chinese variant when
        // LanguageUtils.isZH() is true and the English one otherwise, resolved against the
        // activity.
        ivLoginCheckLogo.setImageResource(
            FormatUtils.getAttrId(
                activity,
                if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
            )
        )
        // The back arrow is hidden only when there is no history record and phone login is unused;
        // any history record, or usable phone login, shows it.
        if (!isHaveHistoryRecord()){
            if (isNotUseLogin){
                ivBack.visibility = View.GONE
            }else{
                ivBack.visibility = View.VISIBLE
            }
        }else{
            ivBack.visibility = View.VISIBLE
        }
        ivBack.click { onBack() }

        ivClose.click { onClose() }

        // Only the two EditTexts are registered, so every text change in either field re-evaluates
        // whether the login button is enabled.
        val inputViews = arrayOf<View>(lySmsLoginAccountEt, lySmsLoginCodeEt)
        inputViews.forEach { input ->
            when (input) {
                is EditText -> {
                    input.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Maps each field to whether its trimmed text is non-blank and enables
                            // the login button only if every entry is true; for example, a filled
                            // phone and an empty code give [true, false], so the button is
                            // disabled.
                            val list = arrayOfNulls<View>(2).apply {
                                this[0] = lySmsLoginAccountEt
                                this[1] = lySmsLoginCodeEt
                            }.mapNotNull { v ->
                                when (v) {
                                    is EditText -> v.text.trim().toString()
                                        .trim().toString().isNotBlank()
                                    is CheckBox -> v.isChecked
                                    else -> null
                                }
                            }.toMutableList()
                            if (list.isNotEmpty()) {
                                if (list.all { it }) {
                                    lySmsLoginTv.isEnabled = true
                                } else {
                                    lySmsLoginTv.isEnabled = false
                                }
                            } else {
                                lySmsLoginTv.isEnabled = true
                            }
                            list.clear()
                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    })
                }
                is CheckBox -> {
                    input.setOnCheckedChangeListener { _, _ ->
                        val list = inputViews.mapNotNull { v ->
                            when (v) {
                                is EditText -> v.text.trim().toString()
                                    .trim().toString().isNotBlank()
                                is CheckBox -> v.isChecked
                                else -> null
                            }
                        }.toMutableList()
                        if (list.isNotEmpty()) {
                            if (list.all { it }) {
                                lySmsLoginTv.isEnabled = true
                            } else {
                                lySmsLoginTv.isEnabled = false
                            }
                        } else {
                            lySmsLoginTv.isEnabled = true
                        }
                        list.clear()
                    }
                }
            }
        }
        AgreementHelper.bindAgreement(tvSdkAgreement)

        // Posted to the checkbox's message queue, so it runs after the rest of initView has
        // finished.
        cbSdkAgreement.post {
            expandTouchArea(llCb, cbSdkAgreement)
        }
        // The self-number row and its tap target appear only when phone login is usable.
        if (!isNotUseLogin){
            dsSmsLoginSelfNumTv.visibility=View.VISIBLE
            lyViewSelfNum.visibility=View.VISIBLE
        }else{
            dsSmsLoginSelfNumTv.visibility=View.GONE
            lyViewSelfNum.visibility=View.GONE
        }
        // Hands off to the phone login interface, passing true, and then closes this dialog.
        lyViewSelfNum.click {
            ProviderConstant.phoneLoginInterface?.phoneLogin(true)
            dismiss()
        }
        // With the agreement ticked, the phone is checked here and an invalid one sends nothing;
        // without it, sending waits for the callback of the agreement tips.
        lyViewVerifyCode.click {
            val phone = lySmsLoginAccountEt.text.trim().toString()
            if (cbSdkAgreement.isChecked) {
                if (VerifyUtils.verifyPhone(phone)) {
                    lyLaunch(Dispatchers.Main) {
                        SendSmsCodeAction(
                            phone,
                            this@SmsLoginDialog,
                            lySmsLoginVerifyCodeTv,
                            lyViewVerifyCode
                        )(this)
                    }
                }
            } else {
                // The agreement checkbox is ticked once the user accepts the prompt
                showAgreementTips {
                    lyLaunch(Dispatchers.Main) {
                        VerifyAndSendSmsCodeAction(
                            cbSdkAgreement,
                            phone,
                            this@SmsLoginDialog,
                            lySmsLoginVerifyCodeTv,
                            lyViewVerifyCode
                        )(this)
                    }
                }
            }
        }
        // Uses the same gating as the send-code button: with the agreement ticked, phone and code
        // are checked here before PhoneCodeLoginAction runs; without it, VerifyPhoneCodeAction
        // runs after the prompt and does its own check.
        lySmsLoginTv.click {
            val code = lySmsLoginCodeEt.text.trim().toString()
            val phone = lySmsLoginAccountEt.text.trim().toString()
            if (cbSdkAgreement.isChecked) {
                if (VerifyUtils.verifyPhoneCode(phone, code)) {
                    lyLaunch(Dispatchers.Main) {
                        PhoneCodeLoginAction(phone, code)(this)
                    }
                }
            } else {
                showAgreementTips {
                    lyLaunch(Dispatchers.Main) {
                        VerifyPhoneCodeAction(cbSdkAgreement, phone, code)(this)
                    }
                }
            }
        }
        // Switches to account login by dismissing this dialog first and then showing
        // AccountLoginDialog.
        llLoginCheckAccount.visibility = View.VISIBLE
        llLoginCheckAccount.click {
            dismiss()
            AccountLoginDialog.show()
        }

        // The WeChat entry is shown only when isWxLoginEnabled() is true, and the click checks it
        // again before calling the WeChat login interface.
        llLoginCheckWx.visibility = if (isWxLoginEnabled()) View.VISIBLE else View.GONE
        llLoginCheckWx.click {
            if (isWxLoginEnabled()) {
                ProviderConstant.wxLoginInterface?.wxLogin(true)
            }
        }
    }

    /**
     * Back goes to the history dialog only when a history record exists and the history flag is
     * set. Otherwise it starts phone login when that is usable. In every case this dialog is
     * dismissed.
     */
    override fun onBack() {
        if (isHaveHistoryRecord() && isHistoryToLogin) {
            HistoryLoginDialog.show()
        } else {
            if (!isNotUseLogin){
                ProviderConstant.phoneLoginInterface?.phoneLogin(true)
            }
        }
        dismiss()
    }

    /**
     * Cancels the countdown before the views are torn down, so the timer stops updating the code
     * text view and button it holds.
     */
    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    /**
     * Called by the send-code actions on success; any running timer is cancelled first, so
     * repeated sends restart the countdown instead of stacking timers.
     */
    internal fun startCountDown(lySmsLoginVerifyCodeTv: TextView, lyViewVerifyCode: View) {
        timer?.cancel()
        timer = LyViewTimerDown(lySmsLoginVerifyCodeTv, lyViewVerifyCode)
        timer?.start()
    }

    companion object {

        /**
         * Does nothing when BaseConstance.activity is null; the dialog is added through the
         * activity's platform fragment manager under the fixed tag that hide looks up.
         */
        fun show(bundle: Bundle? = null) {
            BaseConstance.activity?.let {
                SmsLoginDialog().apply {
                    arguments = bundle
                }.show(
                    it.fragmentManager,
                    SmsLoginDialog::class.java.name
                )
            }
        }

        /**
         * Finds the dialog by the same tag that show uses and dismisses it; if none is attached,
         * nothing happens.
         */
        fun hide() {
            BaseConstance.activity?.fragmentManager?.findFragmentByTag(SmsLoginDialog::class.java.name)?.let {
                (it as DialogFragment).dismiss()
            }
        }

        /**
         * The checkbox's hit rect, in the layout's coordinates, grown by 200 px on each side by
         * inset(-200, -200); touches the layout receives inside it are forwarded to the checkbox.
         */
        private fun expandTouchArea(layout: LinearLayout, checkBox: CheckBox) {
            val rect = Rect()
            checkBox.getHitRect(rect)
            rect.inset(-200, -200)
            layout.touchDelegate = TouchDelegate(rect, checkBox)
        }
    }
}
