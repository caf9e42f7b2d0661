/*
 * Shows the email sign-up dialog: an email field, a code field, an agreement checkbox, a send-code
 * control and a register button. initView reads the isRoot argument, sets hints and the logo, and
 * wires all listeners. A text watcher on both fields enables the register button only while both
 * hold non-blank text. The send-code listener may call startCountDown. The single countDownTimer
 * field is replaced on each start and cancelled in onDestroyView.
 */
package com.obrelin.login.business.ui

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
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.widget.LyViewTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.abs.closeDialog
import com.obrelin.login.business.common.initAgreementText
import com.obrelin.provider.common.click

class RegisterEmailDialog : BaseLoginDialog() {

    /**
     * Stays false when the dialog gets no arguments; a bundle without the key yields true instead.
     */
    private var isRoot: Boolean = false
    private var countDownTimer: LyViewTimerDown? = null
    private var codeEdit: EditText? = null

    companion object {
        fun show(bundle: Bundle?) {
            // Nothing is shown while BaseConstance.activity is null; the platform fragmentManager
            // is used with an empty tag.
            BaseConstance.activity?.let {
                val dialog = RegisterEmailDialog()
                dialog.arguments = bundle
                dialog.show(it.fragmentManager, "")
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.login_layout_email_register
    }


    override fun initView(view: View) {
        val arguments = this.arguments
        if (arguments != null) {
            // The default here is true, so a bundle without "isRoot" still sends back to the main
            // login dialog.
            isRoot = arguments.getBoolean("isRoot", true)
        }
        val back = view.findViewById<ImageView>(R.id.back)
        val closeImg = view.findViewById<ImageView>(R.id.iv_close)
        val ivCheckLogo = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val registerEmail = view.findViewById<AppCompatTextView>(R.id.tv_register_email)
        val registerEmailEdit = view.findViewById<EditText>(R.id.et_register_email)
        val llAgreement = view.findViewById<LinearLayout>(R.id.ll_cb)
        val registerEmailCheck = view.findViewById<CheckBox>(R.id.cb_sdk_register_email_agreement)
        codeEdit = view.findViewById(R.id.et_register_email_code)
        registerEmail.text = FormatUtils.getNextString()
        val dsRegisterEmailVerifyCodeTv =
            view.findViewById<TextView>(R.id.ds_register_email_verify_code_tv)
        val verifyCodeView = view.findViewById<View>(R.id.view_verify_code)
        registerEmailEdit.hint =
            FormatUtils.formatShowString("SDK_GLOBLE_INPUTEMAIL", R.string.login_input_email_hint_tips)
        codeEdit?.hint =
            FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        val registerAgreement = view.findViewById<TextView>(R.id.tv_register_email_agreement)
        initAgreementText(registerAgreement)
        ivCheckLogo.setImageResource(
            FormatUtils.getAttrId(
                activity, if (LanguageUtils.isZH()) {
                    R.attr.ds_sdk_logo
                } else {
                    R.attr.ds_sdk_logo_en
                }
            )
        )
        back.click {
            onBack()
        }
        closeImg.click {
            closeDialog()
        }
        codeEdit?.run {
            // Only the two EditTexts go in, so the watcher checks exactly the email and code
            // fields.
            val views = arrayOf<View>(registerEmailEdit, this)
            views.forEach {
                if (it is EditText) {
                    it.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        // The same watcher logic runs for both fields, so every keystroke checks
                        // both fields, not just the one being edited.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            val states = mutableListOf<Boolean>()
                            views.forEach {
                                if (it is EditText) {
                                    states.add(!it.text.trim().toString().trim().isNullOrBlank())
                                } else if (it is CheckBox) {
                                    states.add(it.isChecked)
                                }
                            }
                            if (states.isNotEmpty()) {
                                states.forEach { filled ->
                                    if (!filled) {
                                        registerEmail.isEnabled = false
                                        states.clear()
                                        // This return leaves onTextChanged itself, since forEach
                                        // is inline, so the later enable line is skipped.
                                        return
                                    }
                                }
                                registerEmail.isEnabled = true
                                states.clear()
                            } else {
                                registerEmail.isEnabled = true
                                states.clear()
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })
                } else if (it is CheckBox) {
                    it.setOnCheckedChangeListener(AgreementCheckListener(views, registerEmail, registerEmail))
                }
            }
        }
        // Enlarge the touch area of the agreement check box
        registerEmailCheck.post {
            val rect = Rect()
            registerEmailCheck.getHitRect(rect)
            // Negative insets grow the rect by 200 px per side, e.g. (0,0,40,40) becomes
            // (-200,-200,240,240).
            rect.inset(-200, -200)
            // Touches inside the grown rect that reach llAgreement are passed on to the checkbox.
            llAgreement.touchDelegate = TouchDelegate(rect, registerEmailCheck)
        }
        dsRegisterEmailVerifyCodeTv.text = FormatUtils.getVerifyCode()
        // The email is passed as a lambda, so it is read at tap time, not when the dialog is set
        // up.
        verifyCodeView.click(
            VerifyCodeClickListener({ registerEmailEdit.text.toString() },
                inputs = *arrayOf(registerEmailEdit, registerEmailCheck),
                countDown = { codeTv: TextView, codeView: View ->
                    startCountDown(codeTv, codeView)
                },
                tv = dsRegisterEmailVerifyCodeTv,
                view = verifyCodeView)
        )
        registerEmail.click(
            RegisterClickListener({ registerEmailEdit.text.toString() }, {
                codeEdit?.text?.toString()
            }, registerEmailCheck, isRoot)
        )
    }

    override fun notifyUpdate(eventKey: String, value: Any?) {
        // Only delegates; this dialog adds no event handling of its own.
        super.notifyUpdate(eventKey, value)
    }

    override fun onBack() {
        // The main login dialog is reopened only when this dialog was opened as root; it is
        // dismissed either way.
        if (isRoot) {
            LoginMainDialog.show()
        }
        dismiss()
    }

    private fun startCountDown(tv: TextView, view: View) {
        // Cancelling first keeps repeated starts from running two countdowns on the same views.
        countDownTimer?.cancel()
        countDownTimer = LyViewTimerDown(tv, view).apply { start() }
    }

    override fun onDestroyView() {
        // Stops the countdown once the views are gone and drops the reference so a later start
        // begins fresh.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }
}
