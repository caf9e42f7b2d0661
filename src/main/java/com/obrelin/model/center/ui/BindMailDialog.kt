/*
 * Shows a dialog where the user enters an email address and a verification code to bind it to the
 * account. The get-code action and the confirm action each re-read the fields, check them with
 * VerifyUtils, then start a main-dispatcher coroutine that shows the shared loading dialog and
 * calls CenterRepository. A successful code request starts a countdown on the get-code text. A
 * successful bind refreshes the stored user name, notifies the listeners and closes the dialog.
 * The result callback held by BindMailResult is invoked exactly once, with true on a bind or false
 * on any other dismissal, then cleared.
 */
package com.obrelin.model.center.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.model.center.R
import com.obrelin.model.center.network.CenterAccountCache
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.model.center.widget.BindMailResult
import com.obrelin.model.center.widget.InputEnableWatcher
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.historyData
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.updateUserName
import kotlinx.coroutines.Dispatchers

/**
 * @des 验证邮箱弹窗
 */
class BindMailDialog : BaseDialogFragment() {

    /**
     * Holds the trimmed input from the last click and is sent by both requests, so the bind uses
     * the address typed at confirm time, not the one that received the code.
     */
    private var mailAddress = ""
    private var verifyCode = ""
    private var getCodeTv: TextView? = null

    /**
     * Runs once after a successful bind, before the dialog is dismissed.
     */
    private var successListener: (() -> Unit)? = null

    fun setSuccessListener(listener: () -> Unit) {
        successListener = listener
    }

    override fun layoutId(): Int =
        R.layout.ds_center_bind_mail

    override fun initView(view: View) {
        val appbar: LyAppBar = view.findViewById(R.id.lyCenter_bindMail_bar)
        val confirmTv: AppCompatTextView = view.findViewById(R.id.lyCenter_bindMailConfirm_tv)
        val codeEt: EditText = view.findViewById(R.id.lyCenter_bindMailCode_et)
        getCodeTv = view.findViewById(R.id.lyCenter_bindMailGetCode_tv)
        val etMail: EditText = view.findViewById(R.id.lyCenter_bindMail_et)

        appbar.setBackClick { this.dismiss() }
        // The back button is visible only when arguments exist, and show() always sets them, so it
        // is hidden only when the dialog is created some other way.
        appbar.setBackVisible(if (arguments == null) View.GONE else View.VISIBLE)
        appbar.setTitle(FormatUtils.formatShowString("SDK_GLOBLE_SECURITYEMAIL", R.string.login_button_account_safe_mail))
        arguments?.let {
            // When hasBind is true, the title switches from the security-email text to the
            // change-email text.
            if (it.getBoolean("hasBind", false)) {
                appbar.setTitle(FormatUtils.formatShowString("SDK_GLOBLE_CHANGEEMAIL",R.string.ds_center_safe_mail_change))
            }
        }

        confirmTv.text = FormatUtils.confirmString
        appbar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        etMail.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTEMAIL",R.string.ds_center_verify_mail_suc)

        codeEt.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE",R.string.login_verification_code_hint_tips)

        getCodeTv?.text = FormatUtils.verifyCode


        // Confirm starts disabled. Each field's watcher also gets the other field, so the check
        // sees both inputs whichever one is edited.
        confirmTv.isEnabled = false
        etMail.addTextChangedListener(InputEnableWatcher(confirmTv, codeEt))
        codeEt.addTextChangedListener(InputEnableWatcher(confirmTv, etMail))

        getCodeTv?.setOnClickListener {
            mailAddress = etMail.text.toString().trim()
            if (VerifyUtils.verifyMail(mailAddress)) {
                sendMailCode()
            }
        }
        confirmTv.setOnClickListener {
            mailAddress = etMail.text.toString().trim()
            verifyCode = codeEt.text.toString().trim()
            if (VerifyUtils.verifyMailCode(mailAddress, verifyCode)) {
                submitBind()
            }
        }
    }

    private fun submitBind() {
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val response = CenterRepository.getInstance().bindMail(mailAddress, verifyCode)
            // first callback hides the loading dialog, second one runs on success
            response.handleResponse({
                UiUtils.dialog.cancel()
            }) {
                GamerCenterUtils.reportCustom("bind_success", "email", null, null)
                ToastUtils.showServerToast("SDK_TOAST_CONTACT_BIND_SUCCESS",R.string.ds_center_set_success)
                refreshUserName()
                successListener?.invoke()
                // The BindMailResult callback gets true and is then cleared before dismiss(). The
                // onDismiss override therefore finds null and does not send a second false result.
                BindMailResult.getCallback()?.invoke(true)
                BindMailResult.setCallback(null)
                dismiss()
            }
        }
    }

    private fun refreshUserName() {
        // Reads the first login-history entry, which may be null if historyData is null.
        val data: LoginHistoryData? = historyData?.get(0)
        // A guest session hands the new address to innerCallBack.guestBind with type 3. A
        // signed-in session changes the stored name only when it matches
        // CenterAccountCache.getUserName(), compared case-sensitively because ignoreCase is false.
        if (isGuest()) {
            ProviderConstant.innerCallBack?.guestBind(3, mailAddress)
        } else {
            if (data?.username.equals(CenterAccountCache.getUserName(),false)) {
                CenterAccountCache.setNeedRefresh(true)
                updateUserName(mailAddress)
            }
        }
    }

    private var countDownTimer: LyTimerDown? = null

    private fun sendMailCode() {
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val response = CenterRepository.getInstance().sendBindMailCode(mailAddress)
            response.handleResponse({
                UiUtils.dialog.cancel()
            }) {
                ToastUtils.showServerToast("SDK_TOAST_CODE_SEND",R.string.ds_sdk_send_code_success)
                startCountDown()
            }
        }
    }

    private fun startCountDown() {
        // Cancels any running countdown first, so a second successful send does not leave two
        // timers driving the same TextView.
        countDownTimer?.cancel()
        getCodeTv?.let {
            countDownTimer = LyTimerDown(it)
            countDownTimer?.start()
        }
    }

    override fun onDestroyView() {
        // Stops the timer when the view is torn down, so it no longer updates the get-code
        // TextView.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }


    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Reports false for any close that is not a successful bind, such as back, close (which
        // DialogManager dismisses without dismiss()) or external dismissal, then clears the
        // callback so it fires only once.
        BindMailResult.getCallback()?.invoke(false)
        BindMailResult.setCallback(null)
    }

    companion object {

        /**
         * Needs BaseConstance.activity. If it is null the dialog is never shown, but the
         * configured instance is still returned.
         */
        fun show(hasBind: Boolean = false): BindMailDialog {
            val instance = BindMailDialog()
            val bundle = bundleOf("hasBind" to hasBind)
            instance.arguments = bundle
            BaseConstance.activity?.let {
                instance.show(it.fragmentManager, "javaClass")
            }
            return instance
        }
    }


}
