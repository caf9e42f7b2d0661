/*
 * Upgrades a guest account to a full one, using either a phone number with a verification code or
 * an email with a password, chosen by isPhoneConfig(). initView picks the mode, hides the other
 * mode's fields, and adds text watchers that keep the submit button enabled only while both
 * visible inputs hold text. Submitting passes the trimmed input to bindAccount for phone or
 * loginAccount for email. The send button calls sendVerifyCode, which calls back into
 * startCountdown on success. The countdown timer is the only state kept between calls and is
 * cancelled in onDestroyView.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseDialog
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isPhoneConfig

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 游客账号升级为正式账号
 */
class GuestUpgradeDialog : BaseDialog() {
    companion object {

        /**
         * Does nothing when BaseConstance.activity is null; otherwise each call creates a new
         * instance, so two calls show two dialogs.
         */
        fun show() {
            BaseConstance.activity?.let { GuestUpgradeDialog().show(it.fragmentManager, GuestUpgradeDialog::class.java.name) }
        }
    }

    //发送验证码 时的 countdown
    private var countDownTimer: LyTimerDown? = null
    /**
     * Private and read only in initView; while it is false the app bar's close control is set
     * INVISIBLE, which hides it but keeps its layout space.
     */
    private var closeVisible = false

    override fun getLayout(): Int {
        return R.layout.login_layout_third_bind
    }

    /**
     * The mode is chosen once each time the view is created; the branch and listeners set here
     * stay in place until the view is rebuilt.
     */
    override fun initView(view: View) {
        val tvThirdBindTitle = view.findViewById<LyAppBar>(R.id.tv_third_bind_title)
        val etAccount = view.findViewById<EditText>(R.id.et_third_bind_one)
        val etBindEmailPwd = view.findViewById<EditText>(R.id.et_bind_email_pwd) //邮箱升级 输入密码框
        val rlBindPhone = view.findViewById<RelativeLayout>(R.id.rl_bind_phone)
        val etThirdBindCode = view.findViewById<EditText>(R.id.et_third_bind_code) //输入手机验证码
        val tvRegister = view.findViewById<AppCompatTextView>(R.id.tv_register) //邮箱升级 注册框
        val tvLogin = view.findViewById<AppCompatTextView>(R.id.tv_login) //点击升级
        val tvThirdBindSend = view.findViewById<AppCompatTextView>(R.id.tv_third_bind_send)

        tvThirdBindTitle.setTitle(
            FormatUtils.formatShowString(
                "SDK_TOURISTLOGIN_TOURISTUP", R.string.ds_sdk_account_upgrade
            )
        )

        // Phone mode: the account field takes a phone number, the code row is shown, and the
        // register link and password field are hidden.
        if (isPhoneConfig()) {
            etAccount.hint = FormatUtils.getInputPhone()
            etThirdBindCode.hint = FormatUtils.formatShowString(
                "SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips
            )
            tvRegister.isVisible = false
            rlBindPhone.isVisible = true
            etBindEmailPwd.isVisible = false

            //监听
            val arrView = arrayOf<View>(etAccount, etThirdBindCode)
            // Each field gets its own watcher, but every watcher re-checks all fields in arrView,
            // so typing in either one updates the button from the full state.
            for (item in arrView) {
                if (item is EditText) {
                    item.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?, start: Int, count: Int, after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?, start: Int, before: Int, count: Int
                            ) {
                                // The button is enabled only when every EditText is non-blank
                                // after trimming; for example account "123" with a code of two
                                // spaces maps to [true, false], so all() is false and the button
                                // stays disabled.
                                tvLogin.isEnabled = arrView.map {
                                    if (it is EditText) {
                                        !it.text.trim().toString().trim().isBlank()
                                    } else if (it is CheckBox) {
                                        it.isChecked
                                    } else {
                                        true
                                    }
                                }.all { it }
                            }

                            override fun afterTextChanged(s: Editable?) {
                            }
                        })
                } else if (item is CheckBox) {
                    //监听
                    item.setOnCheckedChangeListener { _, _ ->
                        tvLogin.isEnabled = arrView.map {
                            if (it is EditText) {
                                !it.text.trim().toString().trim().isBlank()
                            } else if (it is CheckBox) {
                                it.isChecked
                            } else {
                                true
                            }
                        }.all { it }
                    }
                }
            }
        } else {
            // Email mode follows the phone branch but pairs the account field with the password
            // field and shows the register link instead of the code row.
            etAccount.hint = FormatUtils.formatShowString(
                "SDK_GLOBLE_INPUTEMAIL", R.string.login_input_email_hint_tips
            ) //提示邮箱名称
            etBindEmailPwd.hint = FormatUtils.formatShowString(
                "SDK_CHANGEPWD_WRITEPWD", R.string.ds_sdk_input_pwd
            ) //输入密码
            tvRegister.isVisible = true
            rlBindPhone.isVisible = false
            etBindEmailPwd.isVisible = true

            val arrView = arrayOf<View>(etAccount, etBindEmailPwd)
            for (item in arrView) {
                if (item is EditText) {
                    item.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?, start: Int, count: Int, after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?, start: Int, before: Int, count: Int
                            ) {
                                // Same rule as phone mode: both the email and the password must be
                                // non-blank after trimming before submit is enabled.
                                tvLogin.isEnabled = arrView.map {
                                    if (it is EditText) {
                                        !it.text.trim().toString().trim().isBlank()
                                    } else if (it is CheckBox) {
                                        it.isChecked
                                    } else {
                                        true
                                    }
                                }.all { it }
                            }

                            override fun afterTextChanged(s: Editable?) {
                            }
                        })
                } else if (item is CheckBox) {
                    //监听
                    item.setOnCheckedChangeListener { _, _ ->
                        tvLogin.isEnabled = arrView.map {
                            if (it is EditText) {
                                !it.text.trim().toString().trim().isBlank()
                            } else if (it is CheckBox) {
                                it.isChecked
                            } else {
                                true
                            }
                        }.all { it }
                    }
                }
            }
        }

        tvLogin.text = FormatUtils.formatShowString("SDK_GLOBLE_LOGIN", R.string.ds_sdk_login_text)
        tvThirdBindTitle.setCloseVisible(if (closeVisible) View.VISIBLE else View.INVISIBLE)
        tvThirdBindTitle.setBackClick {
            onBack()
        }
        // The register link opens e-mail registration, not as the root login page.
        tvRegister.click { RegisterDialog.show(Bundle().apply { putBoolean("isRoot", false) }) }
        tvThirdBindSend.text = FormatUtils.getVerifyCode()
        tvThirdBindSend.click {
            // The phone is read and trimmed at tap time and sent without format checks here; the
            // countdown starts only after the server reports success.
            val phone = etAccount.text.toString().trim()
            MainScope().launch {
                sendVerifyCode(phone, this@GuestUpgradeDialog, tvThirdBindSend)
            }
        }

        //确定按钮
        tvLogin.click {
            // Both paths trim the input and run in a new main-thread coroutine scope; the phone
            // path sends the code, and the email path sends the password.
            val account = etAccount.text.toString().trim()
            if (isPhoneConfig()) {
                val code = etThirdBindCode.text.toString().trim()
                MainScope().launch { bindAccount(account, code) }
            } else {
                val password = etBindEmailPwd.text.toString().trim()
                MainScope().launch { loginAccount(account, password) }
            }
        }
    }

    override fun onBack() {
        dismiss()
    }

    override fun onDestroyView() {
        // Cancelling before super.onDestroyView stops the countdown from updating tvThirdBindSend
        // once the view is gone; nulling the field lets a later startCountdown begin from a clean
        // state.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

    //开始计时，可用于 绑定手机号和绑定邮箱时，发送验证码来使用
    internal fun startCountdown(tvGetCode: TextView) {
        //确保这里只有一个 countDownTimer
        countDownTimer?.cancel()
        // The timer is built around the given TextView; the field keeps its handle so that
        // onDestroyView and the next send can cancel it.
        countDownTimer = LyTimerDown(tvGetCode)
        countDownTimer?.start()
    }
}
