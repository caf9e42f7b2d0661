/*
 * Click handlers and watchers the login screens hand to their views.
 */
package com.obrelin.login.business.ui

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Eye icon: selected shows the password as text, unselected masks it; the cursor goes to the end. */
class PasswordStateClick(private val icon: ImageView, private val input: EditText) : () -> Unit {
    /**
     * Selection flips first, so the transformation follows the new state. For example, going from
     * unselected to selected switches the field to plain text.
     */
    override fun invoke() {
        icon.isSelected = !icon.isSelected
        input.transformationMethod = if (icon.isSelected) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
        // Puts the cursor after the last character once the transformation has changed.
        input.setSelection(input.text.length)
    }
}

/**
 * These five names and the class build the same toggle from the same two arguments.
 */
typealias PasswordVisibilityClick = PasswordStateClick
typealias EyeClick = PasswordStateClick
typealias CheckEyeClick = PasswordStateClick
typealias VisibleClickListener = PasswordStateClick
typealias VisibleCheckClickListener = PasswordStateClick

/** Re-checks the fields when a watched box changes; same rule as [LoginInputWatcher]. */
typealias CheckedChangeListener = LoginInputWatcher
typealias PasswordCheckListener = LoginInputWatcher
typealias AgreementCheckListener = LoginInputWatcher
typealias PwdCheckedChangeListener = LoginInputWatcher
typealias LoginCheckWatcher = LoginInputWatcher

/** Enter on the username-or-phone + password page. */
class PwdLoginClick(
    private val account: EditText,
    private val password: EditText,
    private val agreement: CheckBox,
    private val dialog: SdkLoginDialog
) : () -> Unit {
    /**
     * With the agreement ticked, the password is checked first and a failed check stops here.
     * Unticked, the privacy dialog opens, and verifyAndLogin runs only from its listener, with no
     * password check in this class. The username is not checked here.
     */
    override fun invoke() {
        val username = account.text.toString().trim()
        val pwd = password.text.toString().trim()
        if (agreement.isChecked) {
            if (VerifyUtils.verifyPassword(pwd)) {
                // Runs in the login dialog's own coroutine scope on the main thread.
                dialog.lyLaunch(Dispatchers.Main) { dialog.login(agreement, username, pwd) }
            }
        } else {
            PrivacyDialog.show().setListener {
                dialog.lyLaunch(Dispatchers.Main) { dialog.verifyAndLogin(agreement, username, pwd) }
            }
        }
    }
}

/** Enter on the transfer-code page. */
class LoginClick(
    private val uidInput: EditText,
    private val codeInput: EditText,
    private val checkbox: CheckBox,
    private val dialog: TransferLoginDialog
) : () -> Unit {
    /**
     * uid and code are read once, before any dialog. A ticked box goes straight to loginShowFirst;
     * an unticked one shows the privacy dialog and then calls loginCheckedFirst.
     */
    override fun invoke() {
        val uid = uidInput.text.toString().trim()
        val code = codeInput.text.toString().trim()
        if (checkbox.isChecked) {
            dialog.lyLaunch(Dispatchers.Main) { loginShowFirst(checkbox, dialog, uid, code) }
        } else {
            PrivacyDialog.show().setListener {
                dialog.lyLaunch(Dispatchers.Main) { loginCheckedFirst(checkbox, dialog, uid, code) }
            }
        }
    }
}

/** Register-and-log-in on the e-mail registration password page. */
class RegisterClick(
    private val pwd: EditText,
    private val pwdCheck: EditText,
    private val email: String,
    private val code: String,
    private val dialog: EmailRegisterPasswordDialog,
    private val isRoot: Boolean?
) : () -> Unit {
    override fun invoke() {
        val password = pwd.text.toString().trim()
        // Both entries are compared after trimming, so a trailing space in only one of them is not
        // a mismatch.
        if (password != pwdCheck.text.toString().trim()) {
            ToastUtils.showServerToast("SDK_GLOBLE_CHECK_TWO_PWD_TIPS", R.string.login_pwd_input_pwd_tip_check)
            return
        }
        if (!VerifyUtils.verifyPassword(password)) return
        // The progress dialog opens only after both checks pass. Closing it is left to
        // RegisterClickCoroutine.
        UiUtils.getDialog().show()
        // isRoot is passed on as given, null included.
        dialog.lyLaunch(Dispatchers.Main) { RegisterClickCoroutine(email, password, code, isRoot).invoke() }
    }
}

/** Next on the e-mail registration page: checks the e-mail code, then opens the password step. */
class RegisterClickListener(
    private val email: () -> String,
    private val code: () -> String?,
    private val agreement: CheckBox,
    private val isRoot: Boolean = true
) : () -> Unit {
    override fun invoke() {
        // email and code are read on each click through the lambdas. A null code becomes "" before
        // the check.
        val mail = email().trim()
        val mailCode = code()?.trim() ?: ""
        if (!VerifyUtils.verifyMailCode(mail, mailCode)) return
        // Both register paths get the same extras; isRoot is true unless the caller says
        // otherwise.
        val extras = bundleOf("EMAIL_TAG" to mail, "EMAIL_REGISTER_PWD_CODE" to mailCode, "isRoot" to isRoot)
        if (agreement.isChecked) {
            UiUtils.getDialog().show()
            // A fresh MainScope on each click, not tied to any screen's lifetime.
            MainScope().launch { registerAccountFirst(mail, mailCode, extras) }
        } else {
            PrivacyDialog.show().setListener {
                // Accepting the privacy dialog ticks the agreement box before registering.
                agreement.isChecked = true
                UiUtils.getDialog().show()
                MainScope().launch { registerAccountSecond(mail, mailCode, extras) }
            }
        }
    }
}

/** Confirm on the new-password page of the forgotten-password flow. */
internal class ConfirmClick(
    private val pwd: EditText,
    private val pwdCheck: EditText,
    private val dialog: ForgetPwdSetDialog
) : () -> Unit {
    override fun invoke() {
        val password = pwd.text.toString().trim()
        if (password != pwdCheck.text.toString().trim()) {
            ToastUtils.showServerToast("SDK_GLOBLE_CHECK_TWO_PWD_TIPS", R.string.login_pwd_input_pwd_tip_check)
            return
        }
        if (!VerifyUtils.verifyPassword(password)) return
        dialog.lyLaunch(Dispatchers.Main) { dialog.submit(password) }
    }
}

/** Customer service from the forgotten-password page; the host app sets [opener]. */
class CustomerServiceClick : () -> Unit {
    override fun invoke() {
        // Does nothing until the host sets opener.
        opener?.invoke()
    }

    companion object {
        /**
         * Java sees opener as a static getter and setter.
         */
        @JvmStatic
        var opener: (() -> Unit)? = null
        /**
         * A shared instance; every instance reads the same opener, so it acts like any other.
         */
        val instance = CustomerServiceClick()
    }
}

/** Send-code on the e-mail registration page: checks the address and the agreement, then mails a code. */
class VerifyCodeClickListener(
    private val email: () -> String,
    private vararg val inputs: View,
    private val countDown: (TextView, View) -> Unit,
    private val tv: TextView,
    private val view: View
) : () -> Unit {
    /**
     * The address is checked first. Only the CheckBox entries among inputs count; other views are
     * ignored.
     */
    override fun invoke() {
        val mail = email().trim()
        if (!VerifyUtils.verifyMail(mail)) return
        // Boxes already ticked are left alone, and accepting the privacy dialog ticks only the
        // ones that were not.
        val unticked = inputs.filterIsInstance<CheckBox>().filter { !it.isChecked }
        if (unticked.isEmpty()) {
            send(mail)
        } else {
            PrivacyDialog.show().setListener {
                unticked.forEach { it.isChecked = true }
                send(mail)
            }
        }
    }

    private fun send(mail: String) {
        // The progress dialog opens inside the coroutine, and complete closes it on either
        // outcome. Only success starts countDown with tv and view.
        MainScope().launch {
            UiUtils.getDialog().show()
            LoginUiApi.sendRegisterMailCode(mail).handleResponse(
                complete = { UiUtils.getDialog().cancel() },
                success = {
                    countDown(tv, view)
                    ToastUtils.showServerToast("SDK_TOAST_CODE_SEND", R.string.ds_sdk_send_code_success)
                }
            )
        }
    }
}
