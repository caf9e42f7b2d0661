/*
 * A password-login dialog that restores the last username from preferences, fills its labels and
 * hints with localized text and decides whether the enter button is enabled. The button turns on
 * only when both inputs hold non-blank text. The back button, the system back action and the
 * forget-password link each open another login dialog and then dismiss this one. Clicking enter
 * hands the inputs, the agreement checkbox and this dialog to PwdLoginClick. The companion shows
 * and dismisses the dialog through the current activity's platform fragment manager, using one
 * shared tag.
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.AbsLoginDialog
import com.obrelin.login.business.abs.closeLogin
import com.obrelin.login.business.common.initAgreementText
import com.obrelin.login.business.login.AccountLoginManager
import com.obrelin.provider.common.click

class SdkLoginDialog : AbsLoginDialog() {

    /**
     * Loaded in initView from the "HISTORY_USER_NAME" preference and used to prefill the username
     * input when it is not blank.
     */
    private lateinit var username: String
    private var container: RelativeLayout? = null
    private var historyToLogin = false

    override fun getLayout(): Int = R.layout.login_activity_sdk

    override fun initView(view: View) {
        // These values are read before any view is wired, so the prefill below sees the stored
        // name.
        username = AppPrefsUtils.getString("HISTORY_USER_NAME").toString()
        historyToLogin = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")
        container = view.findViewById(R.id.ilong_dialog_container)
        val passwordInput: EditText = view.findViewById(R.id.ds_login_account_input_pwd_et)
        val loginAccountTx: AppCompatTextView = view.findViewById(R.id.ds_login_account_tv)
        val usernameInput: EditText = view.findViewById(R.id.ds_login_account_input_account_et)
        val findPwdAccountTx: TextView = view.findViewById(R.id.ds_login_account_forget_tv)
        val backButton: ImageView = view.findViewById(R.id.back)
        val closeView: ImageView = view.findViewById(R.id.iv_login_check_close)
        val logoView: ImageView = view.findViewById(R.id.iv_login_check_logo)
        val llCb: LinearLayout = view.findViewById(R.id.ll_cb)
        val cb: CheckBox = view.findViewById(R.id.cb_sdk_agreement)
        val agreementText: TextView = view.findViewById(R.id.tv_sdk_agreement)
        val passwordSeeCloseButton: ImageView = view.findViewById(R.id.ds_login_account_pwd_state_iv)

        // Each text is built by FormatUtils.formatShowString from a key paired with a string
        // resource.
        passwordInput.hint = FormatUtils.formatShowString(
            "SDK_CHANGEPWD_WRITEPWD",
            R.string.ds_sdk_input_pwd
        )
        loginAccountTx.text = FormatUtils.formatShowString(
            "SDK_GLOBLE_ENTER_THE_GAME",
            R.string.ds_sdk_enter_game_text
        )
        usernameInput.hint = FormatUtils.formatShowString(
            "SDK_LOGIN_USERNAMEANDPHONE",
            R.string.login_with_account
        )
        findPwdAccountTx.text = FormatUtils.formatShowString(
            "SDK_LOGIN_FORGETPWD",
            R.string.forget_password_title
        )

        // Chinese locales get the ds_sdk_logo theme attribute and all others get ds_sdk_logo_en.
        // getAttrId resolves the attribute against the activity.
        logoView.setImageResource(
            FormatUtils.getAttrId(
                activity,
                if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
            )
        )

        if (username.isNotBlank()) {
            usernameInput.setText(username)
            // Puts the cursor after the restored name, so a six-character name gets selection
            // index 6.
            usernameInput.setSelection(username.length)
        }

        // The next dialog is shown before this one is dismissed, so the user never sees a gap with
        // no login dialog; onBack follows the same order.
        backButton.click {
            LoginMainDialog.show()
            dismiss()
        }

        closeView.click {
            closeLogin()
        }

        initAgreementText(agreementText)

        // 确保所有子View都已经布局完成
        cb.post {
            // Runs from a posted message, after the layout pass the comment above waits for.
            expandTouchArea(llCb, cb)
        }

        // Only the two inputs take part in the enable rule; the CheckBox branch below applies only
        // to a CheckBox placed in this array.
        val views = arrayOf<View>(usernameInput, passwordInput)

        for (view in views) {
            when (view) {
                is EditText -> {
                    view.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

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
                            // Rebuilt on every text change from all tracked views, where each
                            // EditText maps to whether its trimmed text is non-blank. For example,
                            // username "abc" with password "  " gives [true, false] and disables
                            // the button, while two filled inputs give [true, true] and enable it.
                            val stateList = views.toList()
                                .mapNotNull {
                                    when (it) {
                                        is EditText -> !it.text.trim().toString().trim().isBlank()
                                        is CheckBox -> it.isChecked
                                        else -> null
                                    }
                                }.toMutableList()

                            if (stateList.isNotEmpty()) {
                                for (state in stateList) {
                                    if (state) continue
                                    else {
                                        loginAccountTx.isEnabled = false
                                        stateList.clear()
                                        return
                                    }
                                }
                                loginAccountTx.isEnabled = true
                                stateList.clear()
                            } else {
                                // With no tracked views the button is enabled.
                                loginAccountTx.isEnabled = true
                                stateList.clear()
                            }
                        }
                    })
                }
                is CheckBox -> view.setOnCheckedChangeListener(
                    CheckedChangeListener(
                        views,
                        loginAccountTx,
                        loginAccountTx
                    )
                )
            }
        }

        // PasswordStateClick gets both the eye icon and the password input it controls.
        passwordSeeCloseButton.click(PasswordStateClick(passwordSeeCloseButton, passwordInput))

        findPwdAccountTx.click {
            ForgetPasswordDialog.showDialog()
            dismiss()
        }

        // The click handler receives this dialog and can call back into verifyAndLogin or login.
        loginAccountTx.click(
            PwdLoginClick(
                usernameInput,
                passwordInput,
                cb,
                this
            )
        )
    }

    override fun onBack() {
        LoginMainDialog.show()
        dismiss()
    }

    /**
     * Ticks the agreement checkbox first. The loading dialog and AccountLoginManager.login run
     * only when VerifyUtils accepts the password; otherwise the method returns without further
     * action here.
     */
    internal suspend fun verifyAndLogin(
        checkBox: CheckBox, username: String, password: String
    ) {
        checkBox.isChecked = true
        if (VerifyUtils.verifyPassword(password)) {
            UiUtils.getDialog().show()
            checkBox.isChecked = true
            AccountLoginManager.login(
                true,
                username,
                password
            )
        }
    }

    /**
     * Same login call as verifyAndLogin, but without checking the password.
     */
    internal suspend fun login(
        checkBox: CheckBox, username: String, password: String
    ) {
        UiUtils.getDialog().show()
        checkBox.isChecked = true
        AccountLoginManager.login(
            true,
            username,
            password
        )
    }

    companion object {
        /**
         * Shared by show and dismissDialog, so the lookup finds the instance that show added.
         */
        private val TAG = SdkLoginDialog::class.java.name

        private fun expandTouchArea(view: LinearLayout, child: CheckBox) {
            val rect = Rect()
            child.getHitRect(rect)
            // Insetting the checkbox's hit rect by -200 grows it by 200 px on each side, in llCb's
            // coordinates. Touches there are forwarded to the checkbox.
            rect.inset(-200, -200)
            view.setTouchDelegate(TouchDelegate(rect, child))
        }

        /**
         * Does nothing when BaseConstance.activity is null.
         */
        fun show(arguments: Bundle? = null) {
            BaseConstance.activity?.let {
                SdkLoginDialog().also {
                    it.arguments = arguments
                }.show(it.fragmentManager, TAG)
            }
        }

        fun dismissDialog() {
            BaseConstance.activity?.let {
                // The nullable cast lets a missing fragment yield null, so nothing is dismissed.
                val fragment = it.fragmentManager.findFragmentByTag(TAG) as DialogFragment?
                fragment?.dismiss()
            }
        }
    }
}
