/*
 * Runs a dialog that binds or changes the user's mobile number in two steps: request a
 * verification code for the typed phone, then confirm with phone and code. The click handlers set
 * in initView copy the phone (and code) fields, then call sendVerifyCode or bindMobile, which run
 * the request inside a loading dialog. A successful send starts a countdown on the get-code view.
 * A successful bind updates the stored user name, calls the listener and dismisses. setListener
 * must run before a bind succeeds.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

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
import com.obrelin.model.center.widget.InputEnableWatcher
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.historyData
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.updateUserName

import kotlinx.coroutines.Dispatchers

class BindMobileDialog : BaseDialogFragment() {

    private var phone = ""
    private var code = ""
    private var getCodeView: TextView? = null
    private var timer: LyTimerDown? = null
    /**
     * Being lateinit, calling it before setListener throws UninitializedPropertyAccessException
     * inside the success callback.
     */
    private lateinit var listener: () -> Unit

    override fun layoutId(): Int = R.layout.ds_center_bind_mobile

    override fun initView(view: View) {
        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_bindMobile_bar)
        val codeEdit = view.findViewById<EditText>(R.id.lyCenter_bindMobileCode_et)
        val confirmView = view.findViewById<AppCompatTextView>(R.id.lyCenter_bindMobileConfirm_tv)
        getCodeView = view.findViewById(R.id.lyCenter_bindMobileGetCode_tv)
        val phoneEdit = view.findViewById<EditText>(R.id.lyCenter_bindMobile_et)

        bar.setBackClick { dismiss() }
        //换绑
        if (arguments?.getBoolean("hasBind", false) == true) {
            // Only the change-number case replaces the title; otherwise the layout's own title
            // stays.
            bar.setTitle(
                FormatUtils.formatShowString("SDK_CHANGEPHONE_CHANGEPHONE", R.string.ds_center_safe_mobile_change)
            )
        }
        bar.setCloseClick { closeAllDialogs(it) }
        codeEdit.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        confirmView.text = FormatUtils.getConfirmString()
        getCodeView?.text = FormatUtils.getVerifyCode()
        // Starts disabled. Each watcher gets the other input field, so the button state depends on
        // both fields rather than only the one being edited.
        confirmView.isEnabled = false
        phoneEdit.hint = FormatUtils.formatShowString("SDK_CHANGEPHONE_INPUTNEWPHONE", R.string.ds_center_verify_mobile_suc)
        phoneEdit.addTextChangedListener(InputEnableWatcher(confirmView, codeEdit))
        codeEdit.addTextChangedListener(InputEnableWatcher(confirmView, phoneEdit))
        getCodeView?.setOnClickListener {
            // Re-read on every tap, so a corrected number is used; an invalid number sends
            // nothing.
            phone = phoneEdit.text.toString().trim()
            if (VerifyUtils.verifyPhone(phone)) {
                sendVerifyCode()
            }
        }
        confirmView.setOnClickListener {
            // Phone is read again here, so the bind uses the current field text even if it differs
            // from the number the code was sent to.
            phone = phoneEdit.text.toString().trim()
            code = codeEdit.text.toString().trim()
            if (VerifyUtils.verifyPhoneCode(phone, code)) {
                bindMobile()
            }
        }
    }

    /**
     * Closes every dialog held by DialogManager, not only this one.
     */
    private fun closeAllDialogs(view: View) {
        DialogManager.getInstance().finishAllDialog()
    }


    /**
     * 发送手机验证码
     */
    private fun sendVerifyCode() {
        // Runs on the main dispatcher because the loading dialog, toast and countdown all touch
        // views.
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val apiResponse = CenterRepository.getInstance().postSendVerifyCode(phone = phone)
            handleResponse(apiResponse, { UiUtils.dialog.cancel() }, {
                ToastUtils.showServerToast("SDK_TOAST_CODE_SEND", R.string.ds_sdk_send_code_success)
                // The countdown only starts after the send request succeeds.
                startTimer()
            })
        }
    }

    private fun startTimer() {
        // Cancels any running countdown first, so repeated sends never leave two timers driving
        // the same view.
        timer?.cancel()
        // With no get-code view there is nothing to count on, so no timer is created.
        getCodeView?.let {
            timer = LyTimerDown(it).apply { start() }
        }
    }

    /**
     * 绑定手机号码
     */
    private fun bindMobile() {
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val apiResponse = CenterRepository.getInstance().postBindMobile(phone = phone, code = code)
            handleResponse(apiResponse, { UiUtils.dialog.cancel() }, {
                GamerCenterUtils.reportCustom("bind_success", "phone", null, null)
                ToastUtils.showServerToast("SDK_TOAST_CONTACT_BIND_SUCCESS", R.string.ds_center_set_success)
                refreshUserName()
                // Runs before dismiss, so the caller is notified while the dialog is still
                // attached.
                listener()
                dismiss()
            })
        }
    }

    private fun refreshUserName() {
        val lastLoginData = historyData?.get(0)
        // For a guest, the bound phone becomes the user name. Otherwise the name is updated only
        // when the latest history entry matches the cached account, and that account is flagged
        // for refresh.
        if (isGuest()) {
            ProviderConstant.innerCallBack?.guestBind(2, phone)
            updateUserName(phone)
        } else {
            if (lastLoginData?.username.equals(CenterAccountCache.getUserName())) {
                CenterAccountCache.setNeedRefresh(true)
                updateUserName(phone)
            }
        }
    }

    override fun onDestroyView() {
        // Stops the countdown before the view goes away, so it no longer updates a detached view.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    companion object {
        /**
         * Creates the dialog and shows it right away through the current activity. If no activity
         * is set, it is returned without being shown.
         */
        fun newInstance(hasBind: Boolean = false): BindMobileDialog {
            val arguments = bundleOf("hasBind" to hasBind)
            return BindMobileDialog().apply {
                this.arguments = arguments
                BaseConstance.activity?.let { show(it.fragmentManager, "javaClass") }
            }
        }
    }

}
