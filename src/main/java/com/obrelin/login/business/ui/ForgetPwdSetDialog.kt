/*
 * A step in the forgot-password flow that lets the user choose a new password after they have been
 * verified by email, phone or security question. initView copies the values the previous step put
 * in the Bundle into the fields, sets the labels, wires the eye toggles and hands the two password
 * inputs and the dialog to ConfirmClick. submit then picks a repository call by setPwdType. On
 * success it closes every dialog, saves the account and opens LoginDialog again. Going back from
 * the question flow reopens ForgetPwdQuestDialog.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyNewAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.AbsLoginDialog
import com.obrelin.login.business.abs.closeDialog
import com.obrelin.login.business.common.saveAccount
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click

internal class ForgetPwdSetDialog internal constructor() : AbsLoginDialog() {
    companion object {
        /**
         *	忘记密码设置新密码
         */
        fun show(bundle: Bundle?) {
            // Nothing is shown when BaseConstance.activity is null. The dialog uses the activity's
            // fragmentManager with an empty tag.
            BaseConstance.activity?.let {
                val forgetPwdSetDialog = ForgetPwdSetDialog()
                forgetPwdSetDialog.arguments = bundle
                forgetPwdSetDialog.show(it.fragmentManager, "")
            }
        }
    }

    /**
     * These all start empty and are filled only in initView from the arguments. A missing key
     * becomes "" rather than null.
     */
    private var phone: String = ""
    private var email: String = ""
    private var code: String = ""
    /**
     * Decides both the branch in submit and what onBackClick does. Only "FORGET_EMAIL",
     * "FORGET_PHONE" and "FORGET_QUEST" lead to a request, so any other value makes submit do
     * nothing.
     */
    private var setPwdType: String = ""
    /**
     * Holds the security answer. It is sent to resetPwdByQuest and handed back as ANSWER when
     * going back.
     */
    private var quest: String = ""
    private var userName: String = ""

    override fun getLayout(): Int {
        return R.layout.login_layout_forget_password_set
    }

    override fun initView(view: View) {
        // With no arguments, every field stays "", and submit and onBackClick then match no flow.
        arguments?.let {
            phone = it.getString("FORGET_PHONE") ?: ""
            email = it.getString("FORGET_EMAIL") ?: ""
            code = it.getString("FORGET_CODE") ?: ""
            setPwdType = it.getString("FORGET_SET_PWD_TYPE") ?: ""
            quest = it.getString("FORGET_QUEST") ?: ""
            userName = it.getString("FORGET_USER_NAME") ?: ""
        }
        //     忘记密码设置新密码
        val bar = view.findViewById<LyNewAppBar>(R.id.lyForgetPWDSet_bar)
        val tv_forget_password_confirm: AppCompatTextView = view.findViewById(R.id.tv_forget_password_confirm)
        val et_forget_password_input_password: EditText = view.findViewById(R.id.et_forget_password_input_password)
        val et_forget_password_input_password_check: EditText = view.findViewById(R.id.et_forget_password_input_password_check)
        // Button, hints and title are looked up through FormatUtils, each by a string key together
        // with a resource id.
        tv_forget_password_confirm.text = FormatUtils.getConfirmString()
        et_forget_password_input_password.hint =
            FormatUtils.formatShowString("SDK_GLOBLE_INPUTPWD", R.string.login_pwd_input_tip_language)
        et_forget_password_input_password_check.hint =
            FormatUtils.formatShowString("SDK_GLOBLE_CHECK_INPUT_PWD", R.string.login_pwd_input_tip_language_check)
        bar.setTitle(FormatUtils.formatShowString("SDK_SETPWD_SETPWD", R.string.ds_center_safe_set_pwd))
        bar.setBackClick {
            onBackClick(it)
        }
        bar.setCloseClick {
            onCloseClick(it)
        }
        // Only the new password field decides whether the confirm button is enabled
        val viewArray = arrayOf<View>(et_forget_password_input_password)
        // The value tested here is the new-password EditText itself, so the TextWatcher branch is
        // the one taken.
        when (val input: View = et_forget_password_input_password) {
            is EditText -> input.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    // On each change, every watched view is checked: an EditText counts only if
                    // its trimmed text is non-blank, and a CheckBox counts if it is ticked. For
                    // example, typing "  " gives false and disables confirm, while "abc1" gives
                    // true and enables it. The confirmation field is not watched, so it can still
                    // be empty while confirm is enabled.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val states = arrayListOf<Boolean>()
                        viewArray.forEach {
                            when (it) {
                                is EditText -> {
                                    states.add(it.text.trim().toString().trim().isBlank().not())
                                }
                                is CheckBox -> {
                                    states.add(it.isChecked)
                                }
                            }
                        }
                        // With no EditText or CheckBox in viewArray the list would be empty, and
                        // confirm is then enabled.
                        if (states.isNotEmpty()) {
                            states.forEach {
                                if (it.not()) {
                                    tv_forget_password_confirm.isEnabled = false
                                    states.clear()
                                    return
                                }
                            }
                            tv_forget_password_confirm.isEnabled = true
                            states.clear()
                        } else {
                            tv_forget_password_confirm.isEnabled = true
                            states.clear()
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })
            else  -> if (input is CheckBox)
                input.setOnCheckedChangeListener(PwdCheckedChangeListener(viewArray, tv_forget_password_confirm,tv_forget_password_confirm))

        }
        val ds_forget_pwd_state_iv: ImageView = view.findViewById(R.id.ds_forget_pwd_state_iv)
        val checkNewPwdState: ImageView = view.findViewById(R.id.ds_forget_pwd_state_iv_check) // 新密码确认状态
        // The eye icon for the confirmation field starts hidden.
        checkNewPwdState.visibility = View.GONE
        ds_forget_pwd_state_iv.click(EyeClick(ds_forget_pwd_state_iv, et_forget_password_input_password)) // 监听新密码眼睛状态点击事件
        checkNewPwdState.click(CheckEyeClick(checkNewPwdState, et_forget_password_input_password_check)) // 监听新密码确认眼睛状态点击事件
        // ConfirmClick gets both password inputs and this dialog.
        tv_forget_password_confirm.click(ConfirmClick(et_forget_password_input_password, et_forget_password_input_password_check, this)) // 监听忘记密码设置新密码确认点击添加
    }

    private fun onCloseClick(view: View) {
        closeDialog()
    }

    private fun onBackClick(view: View) {
        // Only the question flow rebuilds its previous page, passing the user name and answer back
        // under USER_NAME and ANSWER. Every flow then finishes this dialog.
        if ("FORGET_QUEST" == setPwdType) {
            val arguments = Bundle()
            arguments.putString("USER_NAME", userName)
            arguments.putString("ANSWER", quest)
            ForgetPwdQuestDialog.show(arguments)
        }
        DialogManager.instance.finishDialog(this)
    }

    private fun goToNext(email: String, password: String) {
        // The dialog stack is cleared first. The new credentials are then saved under the
        // identifier of the flow used (email, phone or user name) before a fresh LoginDialog is
        // shown.
        DialogManager.instance.finishAllDialog()
        saveAccount(email, password)
        LoginDialog.show()
    }

    // Resets the password in the way chosen on the previous page
    internal suspend fun submit(password: String) {
        when (setPwdType) {
            "FORGET_EMAIL" -> {
                UiUtils.dialog.show()
                // The email path sends the email, the verification code from the previous step and
                // the new password.
                val response = LoginRepository.getInstance().bindEmail(email, code, password)
                response.handleResponse(block = {
                    UiUtils.dialog.cancel()
                }, success = {
                    GamerCenterUtils.reportCustom("pwd_reset", "email", null, null)
                    goToNext(email, password)
                })
            }
            "FORGET_PHONE" -> {
                UiUtils.dialog.show()
                // The phone path sends the phone number, the code and the new password.
                val response = LoginRepository.getInstance().bindPhone(phone, code, password)
                response.handleResponse(block = {
                    UiUtils.dialog.cancel()
                }, success = {
                    GamerCenterUtils.reportCustom("pwd_reset", "phone", null, null)
                    goToNext(phone, password)
                })
            }
            "FORGET_QUEST" -> {
                UiUtils.dialog.show()
                // The question path sends no code; the user name and answer stand in for it.
                val response = LoginRepository.getInstance().resetPwdByQuest(userName, quest, password)
                response.handleResponse(block = {
                    UiUtils.dialog.cancel()
                }, success = {
                    GamerCenterUtils.reportCustom("pwd_reset", null, null, null)
                    goToNext(userName, password)
                })
            }
        }
    }
}
