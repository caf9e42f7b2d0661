/*
 * Runs an account email change confirmed by a verification code. When the view is built, the
 * dialog fetches the bound address, shows it masked and locks the field, so both click handlers
 * reuse the stored email rather than the masked text. Sending a code starts a countdown on the
 * code view; that countdown is replaced on resend and cancelled when the view is destroyed. A
 * successful change saves the email, dismisses the dialog and invokes the listener, so setListener
 * must have been called first.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.model.center.R
import com.obrelin.model.center.network.CenterAccountCache
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.model.center.widget.InputEnableWatcher
import kotlinx.coroutines.Dispatchers

class ChangeMailDialog : BaseDialogFragment() {
    /**
     * Invoked after a successful change and also handed to the bind dialog for the new address.
     */
    private lateinit var listener: () -> Unit
    private var timer: LyTimerDown? = null
    private var codeView: TextView? = null
    /**
     * Holds either the fetched address (field locked) or the trimmed typed text (field editable).
     */
    private var email: String = ""
    private var code: String = ""
    override fun layoutId() = R.layout.ds_center_unbind_mail
    /**
     * Stops the countdown tied to codeView before the views go away.
     */
    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    companion object {
        /**
         * Shown only when BaseConstance.activity is non-null; otherwise the returned dialog was
         * never shown.
         */
        fun showDialog(): ChangeMailDialog {
            val dialog = ChangeMailDialog()
            BaseConstance.activity?.run {
                dialog.show(fragmentManager, "javaClass")
            }
            return dialog
        }
    }

    private fun startTimer() {
        // Cancelling first keeps a single countdown driving codeView when a code is resent.
        timer?.cancel()
        codeView?.run {
            timer = LyTimerDown(this)
            timer?.start()
        }
    }

    private fun changeMail() {
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val result = CenterRepository.getInstance().changeMail(email, code)
            // The extra lambda cancels the shared loading dialog opened just above.
            handleResponse(result, { UiUtils.dialog.cancel() }) {
                CenterAccountCache.saveUserName(email)
                ToastUtils.showShort(FormatUtils.inputEmail)
                dismiss()
                // The dialog is dismissed before the listener runs, and the bind dialog for the new
                // address gets the same listener.
                listener()
                BindMailDialog.show(true).setSuccessListener(listener)
            }
        }
    }

    private fun sendCode() {
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val result = CenterRepository.getInstance().sendCode(email)
            handleResponse(result, { UiUtils.dialog.cancel() }) {
                ToastUtils.showServerToast("SDK_TOAST_CODE_SEND", R.string.ds_sdk_send_code_success)
                startTimer()
            }
        }
    }
    // Shows the bound address masked and locks the field so the fetched address is used
    private fun loadMail(mailEdit: EditText) {
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val result = CenterRepository.getInstance().fetchBindEmail()
            handleResponse(result, { UiUtils.dialog.cancel() }) {
                // Only the masked form goes into the field, so the raw address must be kept here
                // for later requests.
                email = it.data
                mailEdit.setText(FormatUtils.formatMail(email))
                mailEdit.isEnabled = false
            }
        }
    }
    override fun initView(view: View) {
        val appBar = view.findViewById<LyAppBar>(R.id.lyCenter_safeMail_bar)
        val codeEdit = view.findViewById<EditText>(R.id.lyCenter_safeMailCode_et)
        val mailEdit = view.findViewById<EditText>(R.id.lyCenter_safeMail_et)
        codeView = view.findViewById(R.id.lyCenter_safeMailGetCode_tv)
        val save = view.findViewById<AppCompatTextView>(R.id.lyCenter_safeMailConfirm_tv)
        appBar.setBackClick { dismiss() }
        appBar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        appBar.setTitle(FormatUtils.formatShowString("SDK_GLOBLE_CHANGEEMAIL", R.string.ds_center_safe_mail_change))
        codeEdit.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        mailEdit.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTEMAIL", R.string.login_input_email_hint_tips)
        save.text = FormatUtils.confirmString
        codeView?.text = FormatUtils.verifyCode
        save.isEnabled = false
        // Each field's watcher is given the save button and the other field, so enabling save can
        // depend on both inputs.
        mailEdit.addTextChangedListener(InputEnableWatcher(save, codeEdit))
        codeEdit.addTextChangedListener(InputEnableWatcher(save, mailEdit))
        codeView?.setOnClickListener {
            // A disabled field means the address was loaded and its text is masked, so the stored
            // email is kept.
            if (mailEdit.isEnabled) {
                email = mailEdit.text.trim().toString()
            }
            // An address failing verifyMail sends no request and starts no countdown.
            if (VerifyUtils.verifyMail(email)) {
                sendCode()
            }
        }
        save.setOnClickListener {
            if (mailEdit.isEnabled) {
                email = mailEdit.text.trim().toString()
            }
            // The code gets no format check here; it is sent as typed, minus surrounding
            // whitespace.
            code = codeEdit.text.trim().toString()
            changeMail()
        }
        // Called after the listeners are attached, so filling the field also goes through the
        // save-button watcher.
        loadMail(mailEdit)
    }
}
