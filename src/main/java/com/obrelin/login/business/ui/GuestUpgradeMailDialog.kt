/*
 * Shows a guest-account upgrade form that takes an email and a verification code, then submits
 * both through UserApi.upgradeMail. initView reads the fromType argument, wires the inputs and
 * buttons, and keeps the next button's enabled state in step with the text fields. Tapping
 * send-code stores the email in sentEmail, asks the server to mail a code and starts a countdown,
 * and the next button prefers that stored address over the field's current text. On success
 * fromType, the e-mail and the code are passed to GuestUpgradeMailHelper.onUpgraded, and on error
 * the code field is cleared. Timer and code-field
 * state live in fields so that notifyUpdate and onDestroyView can reach them.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseDialog
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.net.UserApi
import com.obrelin.login.business.net.handle
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class GuestUpgradeMailDialog : BaseLoginDialog() {

    /**
     * Read from arguments in initView: 0 shows the account-login link and logs out on close, and 3
     * hides the back arrow.
     */
    private var fromType = 0

    private var codeEt: EditText? = null
    /**
     * Only one countdown exists at a time, because startTimer cancels the previous one and
     * onDestroyView cancels and drops it.
     */
    private var timer: LyTimerDown? = null

    // Address the verification code was last requested for
    private var sentEmail: String? = null

    override fun getLayout() = R.layout.login_layout_guest_upgrade_mail

    override fun initView(view: View) {
        arguments?.let {
            fromType = it.getInt("fromType", 0)
        }
        codeEt = view.findViewById(R.id.lyGuestUpgradeMail_CodeEt)
        val bar: LyAppBar = view.findViewById(R.id.lyGuestUpgradeMail_bar)
        val emailEt: EditText = view.findViewById(R.id.lyGuestUpgradeMail_mailInputEt)
        val nextBtn: AppCompatTextView = view.findViewById(R.id.lyGuestUpgradeMail_nextTv)
        val accountLogin: TextView = view.findViewById(R.id.lyGuestUpgradeMail_accountLoginTv)
        val sendCodeTv: TextView = view.findViewById(R.id.lyGuestUpgradeMail_SendCodeTv)

        bar.setTitle(FormatUtils.formatShowString("SDK_TOURISTLOGIN_TOURISTUP", R.string.ds_sdk_account_upgrade))
        emailEt.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTEMAIL", R.string.login_input_email_hint_tips)
        codeEt?.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        nextBtn.text = FormatUtils.getNextString()
        accountLogin.text = FormatUtils.formatShowString("SDK_GLOBLE_ACCOUNTLOGIN", R.string.login_button_account_login)

        // INVISIBLE rather than GONE keeps the bar's layout unchanged when the back arrow is
        // hidden.
        bar.setBackVisible(if (fromType != 3) View.VISIBLE else View.INVISIBLE)
        bar.setBackClick { dismiss() }
        bar.setCloseClick {
            DialogManager.getInstance().finishAllDialog()
            if (fromType == 0) {
                LoginManager.logout()
            }
        }

        accountLogin.visibility = if (fromType == 0) View.VISIBLE else View.INVISIBLE
        accountLogin.click { DialogManager.getInstance().finishAllDialogToPopStack() }

        // The next button is enabled only when every input is filled in / checked
        fun notifyBtnState(vararg views: View) {
            // A value is collected only for EditText and CheckBox views, and other view types add
            // nothing.
            val booleans = mutableListOf<Boolean>()
            views.forEach {
                when (it) {
                    is EditText -> {
                        booleans.add(it.text.trim().toString().isNotBlank())
                    }
                    is CheckBox -> {
                        booleans.add(it.isChecked)
                    }
                }
            }
            when {
                booleans.isNotEmpty() -> {
                    nextBtn.isEnabled = !booleans.any { !it }
                }
                else -> {
                    nextBtn.isEnabled = true
                }
            }
            booleans.clear()
        }

        // Every watcher passes the same views array, so editing either field rechecks both fields.
        codeEt?.let {
            val views = arrayOf<View>(emailEt, it)
            views.forEach { view ->
                when (view) {
                    is EditText -> {
                        view.addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {}
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                notifyBtnState(*views)
                            }
                        })
                    }
                    is CheckBox -> {
                        view.setOnCheckedChangeListener { _, _ -> notifyBtnState(*views) }
                    }
                }
            }
        }

        sendCodeTv.text = FormatUtils.getVerifyCode()
        sendCodeTv.click {
            // Stores the address at the moment of the tap, so later edits to the email field do
            // not change the address the next button submits.
            val email = emailEt.text.trim().toString()
            sentEmail = email
            MainScope().launch {
                UiUtils.getDialog().show()
                LoginUiApi.sendGuestMailCode(email).handleResponse(
                    complete = { UiUtils.getDialog().cancel() },
                    success = { startTimer(sendCodeTv) }
                )
            }
        }

        nextBtn.click {
            // Falls back to the field's current text when send-code was never tapped.
            val email = sentEmail ?: emailEt.text.trim().toString()
            val code = codeEt?.text?.trim()?.toString().orEmpty()
            // Runs the suspend request in a fresh main-thread coroutine scope.
            MainScope().launch {
                upgradeAccount(email, code, bundleOf("fromType" to fromType, "UPGRADE_ACCOUNT" to email, "UPGRADE_CODE" to code))
            }
        }
    }

    override fun notifyUpdate(eventKey: String, value: Any?) {
        super.notifyUpdate(eventKey, value)
        when (eventKey) {
            "EVENT_GUEST_UPGRADE_MAIL_REFRESH" -> {
                // Clears only the code field and keeps the typed email.
                codeEt?.setText("")
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling here keeps the countdown from updating the TextView after the view is
        // destroyed.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    private fun startTimer(view: TextView) {
        // Cancelling first keeps repeated taps from running two countdowns on the same TextView.
        timer?.cancel()
        timer = LyTimerDown(view).also { it.start() }
    }

    private suspend fun upgradeAccount(email: String, code: String, extra: Bundle) {
        // The shared UiUtils dialog blocks the form while the request runs, and completeCallback
        // cancels it. errCallback clears the code so a new one can be entered, and the trailing
        // lambda handles success.
        UiUtils.getDialog().show()
        val result = UserApi.get().upgradeMail(email, code)
        result.handle(
            completeCallback = { UiUtils.getDialog().cancel() },
            errCallback = { _, _ ->
                codeEt?.setText("")
            }
        ) {
            GuestUpgradeMailHelper.onUpgraded(extra)
        }
    }

    companion object {
        fun show(fromType: Int) {
            // With no current activity, the method returns and shows nothing.
            val activity = BaseConstance.getActivity() ?: return
            val dialog: BaseDialog = GuestUpgradeMailDialog()
            dialog.arguments = bundleOf("fromType" to fromType)
            dialog.show(activity.fragmentManager, GuestUpgradeMailDialog::class.java.name)
        }
    }
}
