/*
 * Shows a dialog where the user binds a phone number: they type the number, request an SMS code,
 * then submit the number and the code. initView wires up every view. The send button launches
 * requestSmsCode, and when that succeeds it calls back through Launcher.restartTimer to start the
 * countdown held in timer. The login button launches verifyAndLogin with the isSession flag read
 * from the arguments. When a common config is present and its need_bind_phone is not 1, a skip
 * layout calling LoginManager.skipBindPhone is shown, and the close icon forwards to it.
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
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.login.LoginManager
import com.obrelin.provider.common.click
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class BindPhoneFragment : BaseLoginDialog() {

    /**
     * The only countdown this dialog owns. It is replaced on every restart and cleared in
     * onDestroyView.
     */
    private var timer: LyTimerDown? = null

    companion object Launcher {
        /**
         * Shows nothing when BaseConstance.activity is null. The extras become the fragment
         * arguments and may carry the isSession flag.
         */
        fun show(extras: Bundle?) {
            val activity = BaseConstance.activity ?: return

            BindPhoneFragment().apply { arguments = extras }.show(activity.fragmentManager, "")
        }

        /**
         * Declared in the companion so that code outside the class, such as requestSmsCode, can
         * start the private countdown on a given fragment.
         */
        fun BindPhoneFragment.restartTimer(view: TextView) {
            startCountDown(view)
        }
    }

    override fun getLayout(): Int {
        return R.layout.login_activity_bind_phone
    }

    override fun initView(rootView: View) {

        // Null when no arguments were set, and false when the arguments lack the key. It is passed
        // unchanged to verifyAndLogin.
        val isSession = arguments?.getBoolean("isSession", false)

        val noBindLayout = rootView.findViewById<View>(R.id.ll_bind_phone_no_bind_parent)
        val commonConfig = BaseConstance.respModel?.common_config
        // With no config received, the layout keeps the visibility from its XML. need_bind_phone
        // of 1 hides the skip option, and any other value shows it.
        if (commonConfig != null) {
            if (commonConfig.need_bind_phone == 1) {
                noBindLayout.visibility = RelativeLayout.GONE
            } else {
                noBindLayout.visibility = RelativeLayout.VISIBLE
            }
        }

        val verificationCodeView = rootView.findViewById<EditText>(R.id.bind_verify_code_et)
        verificationCodeView.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)

        val loginButton = rootView.findViewById<AppCompatTextView>(R.id.tv_bind_phone_login)
        loginButton.text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
        val sendVerifyCodeTv = rootView.findViewById<TextView>(R.id.bind_send_verify_code_tv).apply { text = FormatUtils.getVerifyCode() }
        val phoneInput = rootView.findViewById<EditText>(R.id.et_bind_phone).apply { hint = FormatUtils.getInputPhone() }

        // Reads the visibility set just above, so the join label is filled only when skipping is
        // offered.
        if (noBindLayout.visibility == RelativeLayout.VISIBLE) {
            rootView.findViewById<TextView>(R.id.bindPhone_noBind_tv).text = FormatUtils.formatShowString("SDK_TOURISTUPGRADE_JOIN", R.string.login_join_game)
        }

        // Closing performs a click on the skip layout. It does nothing while binding is required
        // and that layout is hidden.
        rootView.findViewById<View>(R.id.user_center_iv_close).click {
            if (noBindLayout.visibility == RelativeLayout.VISIBLE) {
                noBindLayout.performClick()
            }
        }

        // Both fields gate the login button. A change in either one rechecks all of them.
        val views = arrayOf<View>(phoneInput, verificationCodeView)
        views.forEach {
            when (it) {
                is EditText -> {
                    it.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        // Example: phone "123" with an empty or all-space code gives states [true,
                        // false], so the button stays disabled.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // The button is enabled only when every input is filled and every checkbox is checked
                            val states = ArrayList<Boolean>()
                            views.copyOf().forEach {
                                when (it) {
                                    is EditText -> {//输入框
                                        states.add(it.text.trim().toString().trim().isNotBlank())
                                    }
                                    is CheckBox -> {//勾选框
                                        states.add(it.isChecked)
                                    }
                                    else -> { //其他类型
                                    }
                                }
                            }
                            loginButton.isEnabled = states.all { it }
                            states.clear()
                        }

                        override fun afterTextChanged(s: Editable?) {

                        }

                    })
                }
                is CheckBox -> {
                    it.setOnCheckedChangeListener { _, _ ->
                        val states = ArrayList<Boolean>()
                        views.copyOf().forEach {
                            when (it) {
                                is EditText -> {//输入框
                                    states.add(it.text.trim().toString().trim().isNotBlank())
                                }
                                is CheckBox -> {//勾选框
                                    states.add(it.isChecked)
                                }
                                else -> { //其他类型
                                }
                            }
                        }
                        loginButton.isEnabled = states.all { it }
                        states.clear()
                    }
                }
            }
        }
        sendVerifyCodeTv.click {
            val phoneNumber = phoneInput.text.toString().trim()
            // A new main-thread scope is created on each tap. The fragment is passed so the
            // countdown can restart on success.
            MainScope().launch {
                requestSmsCode(phoneNumber, this@BindPhoneFragment, sendVerifyCodeTv)
            }
        }
        noBindLayout.click {
            LoginManager.skipBindPhone()
        }
        // Sends the trimmed phone and code. The button is enabled only once both are non-blank.
        loginButton.click {
            val phoneNumber = phoneInput.text.toString().trim()
            val verificationCode = verificationCodeView.text.toString().trim()
            MainScope().launch {
                verifyAndLogin(phoneNumber, verificationCode, isSession)
            }
        }
    }

    /**
     * Cancels any previous countdown first, so repeated successful sends never leave two timers
     * driving the same view.
     */
    private fun startCountDown(bindSendVerifyCodeTv: TextView) {
        timer?.cancel()
        val newTimer = LyTimerDown(bindSendVerifyCodeTv)
        newTimer.start()
        timer = newTimer
    }

    override fun onDestroyView() {
        // Runs before the super call. Dropping the reference means a later restart begins with
        // nothing to cancel.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

}
