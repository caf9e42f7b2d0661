/*
 * Lets a player set a password to upgrade an account, using either a phone verification code or a
 * mail path, and then either logs in or shows a result dialog. The companion show method attaches
 * the caller's Bundle, and initView reads its UPGRADE_ACCOUNT, UPGRADE_TOKEN, UPGRADE_CODE and
 * fromType entries once. initView then branches on isPhoneConfig: the phone branch starts a resend
 * countdown and includes the code field in the button check, while the other branch hides that
 * field. The finish button calls submitPassword or upgradeWithCode; both show the shared UiUtils
 * progress dialog, call LoginApi on the main dispatcher and, on success, close all dialogs and
 * save the account.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseDialog
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.ObservableManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.abs.AbsLoginDialog
import com.obrelin.login.business.common.encrypt
import com.obrelin.login.business.common.saveAccount
import com.obrelin.login.business.login.AccountLogin
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.net.LoginApi
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.isPhoneConfig
import com.obrelin.provider.common.isResetGuest

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

class AccountUpgradeDialog : AbsLoginDialog() {
    /**
     * Current countdown on the resend label; startCountdown replaces it and onDestroyView cancels
     * and clears it.
     */
    private var timer: LyTimerDown? = null
    /**
     * Set in initView before startCountdown runs; if it were still null, startCountdown would
     * create no timer at all.
     */
    private var countdownText: TextView? = null
    /**
     * 0 selects the default flow, where closing calls LoginFlow.onUpgradeClosed and a successful
     * upgrade shows UpgradeResultDialog; any other value logs in directly after success.
     */
    private var fromType = 0

    companion object {
        /**
         * Does nothing when BaseConstance holds no activity. A null bundle leaves all three
         * strings empty and fromType at 0 in initView.
         */
        fun show(bundle: Bundle?) {
            BaseConstance.activity?.let { activity ->
                val dialog: BaseDialog = AccountUpgradeDialog()
                dialog.arguments = bundle
                dialog.show(activity.fragmentManager, "")
            }
        }
    }

    override fun getLayout(): Int = R.layout.login_layout_account_update_2

    override fun initView(view: View) {
        // Missing keys become empty strings, which are later passed unchanged to the verify
        // helpers and API calls.
        val account = arguments?.getString("UPGRADE_ACCOUNT") ?: ""
        val token = arguments?.getString("UPGRADE_TOKEN") ?: ""
        val code = arguments?.getString("UPGRADE_CODE") ?: ""
        // Without arguments fromType keeps its default of 0.
        arguments?.let { fromType = it.getInt("fromType", 0) }

        val appBar = view.findViewById<LyAppBar>(R.id.lyGuestUpgradePWD_bar)
        val finishButton = view.findViewById<AppCompatTextView>(R.id.ilong_onkey_regist_finished)
        val passwordEdit = view.findViewById<EditText>(R.id.ilong_reg_pwd)
        val confirmPasswordEdit = view.findViewById<EditText>(R.id.ilong_reg_pwd_check)
        val verificationCodeEdit = view.findViewById<EditText>(R.id.v_edittext)
        val verificationContainer = view.findViewById<FrameLayout>(R.id.lySDKUpgradeVerifyCode_fl)
        countdownText = view.findViewById<TextView>(R.id.lySDKUpgradeVerifyCode_tv)
        val eyeIcon = view.findViewById<ImageView>(R.id.ilong_close_eye_bt)

        // Every visible label goes through FormatUtils.formatShowString with a string key and a
        // fallback resource id.
        appBar.setTitle(
            FormatUtils.formatShowString(
                "SDK_TOURISTLOGIN_TOURISTUP",
                R.string.ds_sdk_account_upgrade,
            ),
        )
        verificationCodeEdit.hint =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_INPUTVERIFYCODE",
                R.string.login_verification_code_hint_tips,
            )
        finishButton.text =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_REGISTERANDLOGIN",
                R.string.login_register_and_login_button,
            )
        passwordEdit.hint =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_INPUTPWD",
                R.string.login_pwd_input_tip_language,
            )
        confirmPasswordEdit.hint =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_CHECK_INPUT_PWD",
                R.string.login_pwd_input_tip_language_check,
            )

        appBar.setCloseVisible(View.VISIBLE)
        appBar.setBackClick { onBackClicked(it) }

        // The finish button is enabled only while every watched field is filled in.
        if (isPhoneConfig()) {
            // Runs right after countdownText is assigned above, so in phone mode the resend label
            // starts counting as soon as the dialog opens.
            startCountdown()
            verificationContainer.visibility = View.VISIBLE
            // All three fields count here; for example, with the code and password filled but the
            // confirm field blank, the values are [true, true, false] and the button stays
            // disabled.
            val watchedViews =
                arrayOf<View>(verificationCodeEdit, passwordEdit, confirmPasswordEdit)
            watchedViews.forEach { watchedView ->
                if (watchedView is EditText) {
                    watchedView.addTextChangedListener(
                        object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) = Unit

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int,
                            ) = Unit

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int,
                            ) {
                                // Recomputed from every watched view on each edit, not only from
                                // the one that changed; text made only of spaces counts as blank.
                                val values =
                                    watchedViews.mapNotNull { view ->
                                        when (view) {
                                            is EditText -> view.text.isNotBlank()
                                            is CheckBox -> view.isChecked
                                            else -> null
                                        }
                                    }
                                // Runs only on text changes, so until the first edit the button
                                // keeps the enabled state set by the layout.
                                finishButton.isEnabled = values.all { it }
                            }
                        },
                    )
                } else if (watchedView is CheckBox) {
                    watchedView.setOnCheckedChangeListener { _, _ ->
                        val values =
                            watchedViews.mapNotNull { view ->
                                when (view) {
                                    is EditText -> view.text.isNotBlank()
                                    is CheckBox -> view.isChecked
                                    else -> null
                                }
                            }
                        finishButton.isEnabled = values.all { it }
                    }
                }
            }
        } else {
            verificationContainer.visibility = View.GONE
            // Without phone config the code field is hidden and only the two password fields
            // decide the button state.
            val watchedViews = arrayOf<View>(passwordEdit, confirmPasswordEdit)
            watchedViews.forEach { watchedView ->
                if (watchedView is EditText) {
                    watchedView.addTextChangedListener(
                        object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) = Unit

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int,
                            ) = Unit

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int,
                            ) {
                                val values =
                                    watchedViews.mapNotNull { view ->
                                        when (view) {
                                            is EditText -> view.text.isNotBlank()
                                            is CheckBox -> view.isChecked
                                            else -> null
                                        }
                                    }
                                finishButton.isEnabled = values.all { it }
                            }
                        },
                    )
                } else if (watchedView is CheckBox) {
                    watchedView.setOnCheckedChangeListener { _, _ ->
                        val values =
                            watchedViews.mapNotNull { view ->
                                when (view) {
                                    is EditText -> view.text.isNotBlank()
                                    is CheckBox -> view.isChecked
                                    else -> null
                                }
                            }
                        finishButton.isEnabled = values.all { it }
                    }
                }
            }
        }

        appBar.setCloseClick { onCloseClicked(it) }
        eyeIcon.click {
            // Toggles whether the password is shown in plain text.
            eyeIcon.isSelected = !eyeIcon.isSelected
            // HideReturnsTransformationMethod shows the characters as typed, while
            // PasswordTransformationMethod masks them.
            passwordEdit.transformationMethod =
                if (eyeIcon.isSelected) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
            // Keeps the cursor at the end of the text after the transformation method is swapped.
            passwordEdit.setSelection(passwordEdit.text.length)
        }

        finishButton.click {
            // The trim predicate drops leading and trailing characters up to and including space,
            // so control characters go too; for example, " abc\t" becomes "abc".
            val password = passwordEdit.text.toString().trim { it <= ' ' }
            val confirmPassword = confirmPasswordEdit.text.toString().trim { it <= ' ' }
            val verificationCode = verificationCodeEdit.text.toString().trim { it <= ' ' }
            // A mismatch only shows a toast. A match still needs the VerifyUtils check to pass; if
            // that check fails, nothing more happens here.
            if (password == confirmPassword) {
                if (isPhoneConfig()) {
                    // Phone mode checks the typed verification code against the account and
                    // password.
                    if (VerifyUtils.verifyPhoneCodePassword(account, verificationCode, password)) {
                        submitPassword(account, password, verificationCode)
                    }
                } else if (VerifyUtils.verifyMailCodePassword(account, code, password)) {
                    // The argument code is passed for both the code and the mail parameters, and
                    // the argument token is forwarded too.
                    upgradeWithCode(account, password, code, token, code)
                }
            } else {
                ToastUtils.showServerToast(
                    "SDK_GLOBLE_CHECK_TWO_PWD_TIPS",
                    R.string.login_pwd_input_pwd_tip_check,
                )
            }
        }

        // Tapping the countdown label asks for a new code only in phone mode.
        countdownText?.click {
            if (isPhoneConfig()) {
                // In phone mode the account is the phone the new code goes to.
                resendCode(account)
            }
        }
    }

    override fun onDestroyView() {
        // Stops the countdown before the view it updates is torn down, and clears the field so a
        // later startCountdown begins fresh.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    private fun onBackClicked(view: View) {
        // Sends the refresh event with an empty payload to registered observers, then closes only
        // this dialog.
        ObservableManager.getInstance().notifyObservers("EVENT_GUEST_UPGRADE_MAIL_REFRESH", "")
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        // Closes every managed dialog; LoginFlow.onUpgradeClosed is called only in the default
        // flow, where fromType is 0.
        DialogManager.getInstance().finishAllDialog()
        if (fromType == 0) {
            LoginFlow.onUpgradeClosed()
        }
    }

    private fun startCountdown() {
        // Cancels any running timer first, so repeated sends never leave two countdowns driving
        // the same label.
        timer?.cancel()
        countdownText?.let { view ->
            timer = LyTimerDown(view).apply { start() }
        }
    }

    private fun resendCode(phone: String) {
        // Shows the progress dialog before the request and cancels it either way; on success the
        // resend countdown restarts.
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val response = LoginApi.getInstance().sendVerifyCode(phone)
            response.handleResponse(
                onFailed = { UiUtils.dialog.cancel() },
                onSuccess = { UiUtils.dialog.cancel(); startCountdown() },
            )
        }
    }

    private fun submitPassword(account: String, password: String, code: String) {
        // The username and password are packed into JSON and encrypted as one string; if encrypt
        // returns null, an empty string is sent instead.
        val passwordJson = JSONObject().apply {
            put("username", account)
            put("password", password)
        }
        // The progress dialog is shown before the coroutine starts and is dismissed here only on
        // failure.
        UiUtils.dialog.show()
        lyLaunch(Dispatchers.Main) {
            val response =
                LoginApi.getInstance().upgradeByPhone(
                    account,
                    code,
                    encrypt(passwordJson.toString()) ?: "",
                )
            // On success, the order is: report pwd_set, close all dialogs, optionally clear the
            // guest id, save the account, then either log in or show the result dialog.
            response.handleResponse(
                onFailed = { UiUtils.dialog.dismiss() },
                onSuccess = {
                    GamerCenterUtils.reportCustom(
                        "pwd_set",
                        null,
                        null,
                        null,
                    )
                    DialogManager.getInstance().finishAllDialog()
                    if (isGuest() && isResetGuest()) {
                        // The guest id is cleared only when the current user is a guest and the
                        // reset flag is also set.
                        LYSDKUtils.clearGuestId()
                    }
                    saveAccount(account, password)
                    if (fromType != 0) {
                        DialogManager.getInstance().finishAllDialog()
                        // Logs in with the same account and plain password that were just saved,
                        // outside this closing dialog's scope.
                        SdkManager.getInstance().scope.lyLaunch { AccountLogin.login(true, account, password) }
                    } else {
                        UpgradeResultDialog.show()
                    }
                },
            )
        }
    }

    private fun upgradeWithCode(
        account: String,
        password: String,
        code: String,
        token: String,
        mail: String,
    ) {
        // Unlike submitPassword, the password goes to upgradeByMail as given, without the JSON
        // encrypt step.
        UiUtils.dialog.show()
        lyLaunch(Dispatchers.Main) {
            val response =
                LoginApi.getInstance().upgradeByMail(
                    account,
                    code,
                    password,
                    token,
                    mail,
                )
            // On success, this follows the same order as submitPassword except that no pwd_set
            // report is sent.
            response.handleResponse(
                onFailed = { UiUtils.dialog.dismiss() },
                onSuccess = {
                    DialogManager.getInstance().finishAllDialog()
                    if (isGuest() && isResetGuest()) {
                        LYSDKUtils.clearGuestId()
                    }
                    saveAccount(account, password)

                    if (fromType != 0) {
                        DialogManager.getInstance().finishAllDialog()
                        // Logs in with the just-saved credentials when the dialog was opened with
                        // a nonzero fromType, outside this closing dialog's scope.
                        SdkManager.getInstance().scope.lyLaunch { AccountLogin.login(true, account, password) }
                    } else {
                        UpgradeResultDialog.show()
                    }
                },
            )
        }
    }
}
