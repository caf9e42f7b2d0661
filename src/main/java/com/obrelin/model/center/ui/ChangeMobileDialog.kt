/*
 * Implements a dialog for changing the bound mobile number. When its view is built, loadPhone
 * fills the phone field with the current number and locks it. The code button then requests a
 * verification code and starts a countdown, and the confirm button submits the phone and code
 * through changePhone. The phone and code fields hold the values that the click handlers read and
 * the coroutines send. setListener must be called before a change succeeds, because listener is
 * lateinit and is invoked on completion.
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

class ChangeMobileDialog : BaseDialogFragment() {

    /**
     * Must be assigned through setListener before changePhone completes; otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: () -> Unit
    /**
     * Holds the raw number rather than the formatted text shown in the field, so it is the value
     * sent to the server.
     */
    private var phone: String = ""
    private var code: String = ""
    private var codeButton: TextView? = null
    private var timer: LyTimerDown? = null

    companion object {
        fun showDialog(): ChangeMobileDialog {
            val dialog = ChangeMobileDialog()
            // If no activity is set, the dialog is still returned but is never shown.
            BaseConstance.activity?.let { dialog.show(it.fragmentManager, "javaClass") }
            return dialog
        }
    }


    override fun onDestroyView() {
        // Stops the countdown before the view goes away, so it no longer updates a detached
        // codeButton.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun layoutId(): Int {
        return R.layout.ds_center_unbind_mobile
    }

    private fun startTimer() {
        // Cancels any running countdown first, so only one timer drives the button when codes are
        // requested again.
        timer?.cancel()
        codeButton?.let {
            timer = LyTimerDown(it)
            timer?.start()
        }
    }

    /**
     * 获取手机验证码
     */
    private fun requestCode() = lyLaunch(Dispatchers.Main) {
        UiUtils.getDialog().show()
        val response = CenterRepository.getInstance().sendChangePhoneCode(phone)
        // The first lambda closes the loading dialog shown just before the request; the block that
        // follows sends the toast and starts the countdown.
        response.handleResponse({ UiUtils.getDialog().cancel() }) {
            ToastUtils.showServerToast("SDK_TOAST_CODE_SEND", R.string.ds_sdk_send_code_success)
            startTimer()
        }
    }

    /**
     * 更改手机号接口
     */
    private fun changePhone() = lyLaunch(Dispatchers.Main) {
        UiUtils.getDialog().show()
        CenterAccountCache.saveUserName(phone)
        val response = CenterRepository.getInstance().verifyOldPhone(phone, code)
        response.handleResponse({ UiUtils.getDialog().cancel() }) {
            ToastUtils.showShort(
                FormatUtils.formatShowString(
                    "SDK_CHANGEPHONE_INPUTNEWPHONE",
                    R.string.ds_center_verify_mobile_suc
                )
            )
            // The same listener is invoked here and also passed on below, so it may run more than
            // once for one change.
            listener()
            dismiss()
            BindMobileDialog.newInstance(true).setListener(listener)
        }
    }

    /**
     * 获取当前绑定的手机号并锁定输入框
     */
    private fun loadPhone(phoneView: EditText) = lyLaunch(Dispatchers.Main) {
        UiUtils.getDialog().show()
        val response = CenterRepository.getInstance().fetchBindPhone()
        response.handleResponse({ UiUtils.getDialog().cancel() }) {
            // The raw number is kept in phone while the field shows formatted text, and the field
            // is disabled so that text is never read back.
            phone = it.data
            phoneView.setText(FormatUtils.formatPhone(phone))
            phoneView.isEnabled = false
        }
    }

    override fun initView(view: View) {
        /**
         * 头部导航栏
         */
        val bar: LyAppBar = view.findViewById(R.id.lyCenter_safeMobile_bar)

        /* 相关EditText */
        val codeView: EditText = view.findViewById(R.id.lyCenter_safeMobileCode_et)

        /* 相关Button */
        val confirmButton: AppCompatTextView =
            view.findViewById(R.id.lyCenter_safeMobileConfirm_tv)
        codeButton = view.findViewById(R.id.lyCenter_safeMobileGetCode_tv)

        /* 手机号输入框 */
        val phoneView: EditText = view.findViewById(R.id.lyCenter_safeMobile_et)

        bar.setBackClick { dismiss() }
        bar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        bar.setTitle(
            FormatUtils.formatShowString(
                "SDK_CHANGEPHONE_CHANGEPHONE",
                R.string.ds_center_safe_mobile_change
            )
        )

        confirmButton.text = FormatUtils.getConfirmString()
        codeButton?.text = FormatUtils.getVerifyCode()
        phoneView.hint = FormatUtils.getInputPhone()
        codeView.setHint(
            FormatUtils.formatShowString(
                "SDK_GLOBLE_INPUTVERIFYCODE",
                R.string.login_verification_code_hint_tips
            )
        )
        // 首次默认禁用确认按钮
        confirmButton.isEnabled = false
        // 手机号码输入框添加监听（依赖于验证码输入框）
        phoneView.addTextChangedListener(InputEnableWatcher(confirmButton, codeView))
        // 验证码输入框添加监听（依赖于手机号码输入框）
        codeView.addTextChangedListener(InputEnableWatcher(confirmButton, phoneView))
        // 发送验证码
        codeButton?.setOnClickListener {
            // Once loadPhone has locked the field, the number it loaded is reused instead of the
            // displayed formatted text.
            if (phoneView.isEnabled) phone = phoneView.text.toString().trim()
            if (VerifyUtils.verifyPhone(phone)) requestCode()
        }
        confirmButton.setOnClickListener {
            if (phoneView.isEnabled) phone = phoneView.text.toString().trim()
            code = codeView.text.toString().trim()
            // Nothing is sent unless verifyPhoneCode accepts the pair, and trimming has already
            // removed surrounding spaces.
            if (VerifyUtils.verifyPhoneCode(phone, code)) changePhone()
        }
        // This runs last so that the field is locked only after its listeners and hint are in
        // place.
        loadPhone(phoneView)
    }
}
