/*
 * Asks for the account name in the security-question branch of password recovery and hands off to
 * the answer step. A text watcher keeps the next button enabled only while the field holds
 * non-blank text. Clicking next shows a loading dialog and queries the account's security question
 * through LoginRepository. The loading dialog is cancelled in onComplete. On success it closes
 * ForgetPasswordDialog and opens ForgetQuestionAnswerDialog with the trimmed name under
 * "USER_NAME".
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResult
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

/**
 * 忘记密码-密保问题:输入账号页面
 */
class ForgetQuestionDialog : BaseLoginDialog() {
    override fun getLayout(): Int {
        return R.layout.login_layout_forget_question
    }

    /**
     * Wires input validation and the next-step request. The next button's starting enabled state
     * comes from the layout, because this method only changes it from the listeners.
     */
    override fun initView(view: View) {
        val nextTv = view.findViewById<AppCompatTextView>(R.id.ds_forget_question_next_tv)
        val accountEt = view.findViewById<EditText>(R.id.ds_forget_question_account_et)
        nextTv.text = FormatUtils.getNextString()
        accountEt.hint = FormatUtils.formatShowString(
            "SDK_QUESTION_INPUTUSERNAME",
            R.string.forget_question_input_username
        )

        // 输入内容均不为空时下一步按钮才可用
        val views = arrayOf<View>(accountEt)
        if (accountEt is EditText) {
            // Validation runs on every text change, so the button follows the field as the user
            // types or deletes.
            accountEt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Builds one Boolean per view: non-blank trimmed text for an EditText, the checked
                // state for a CheckBox. The button is enabled only if every entry is true. For
                // example, "  " trims to blank and disables it, while " abc " enables it.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val list = ArrayList<Boolean>()
                    for (v in views.clone()) {
                        if (v is EditText) {
                            list.add(v.text.trim().toString().trim().isNotBlank())
                        } else if (v is CheckBox) {
                            list.add(v.isChecked)
                        }
                    }
                    // If no entry was collected, meaning no view in the array is an EditText or
                    // CheckBox, the button falls through to enabled.
                    if (!list.isNullOrEmpty()) {
                        for (filled in list) {
                            if (!filled) {
                                nextTv.isEnabled = false
                                list.clear()
                                return
                            }
                        }
                        nextTv.isEnabled = true
                        list.clear()
                        return
                    }
                    nextTv.isEnabled = true
                    list.clear()
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        } else if ((accountEt as View) is CheckBox) {
            (accountEt as View as CheckBox).setOnCheckedChangeListener { _, _ ->
                val list = ArrayList<Boolean>()
                for (v in views.clone()) {
                    if (v is EditText) {
                        list.add(v.text.trim().toString().trim().isNotBlank())
                    } else if (v is CheckBox) {
                        list.add(v.isChecked)
                    }
                }
                if (!list.isNullOrEmpty()) {
                    for (filled in list) {
                        if (!filled) {
                            nextTv.isEnabled = false
                            list.clear()
                            return@setOnCheckedChangeListener
                        }
                    }
                    nextTv.isEnabled = true
                    list.clear()
                    return@setOnCheckedChangeListener
                }
                nextTv.isEnabled = true
                list.clear()
            }
        }
        // The click runs in a main-dispatcher coroutine, so the loading dialog and the dialog
        // switches happen on the UI thread.
        nextTv.click {
            lyLaunch(Dispatchers.Main) {
                // Reads and trims the name at click time rather than reusing the value from the
                // watcher, so it matches what is sent to the server.
                val name = accountEt.text.trim().toString().trim()
                // The bundle is filled before the request, so the success callback forwards
                // exactly the name that was queried.
                val bundle = Bundle()
                bundle.putString(
                    "USER_NAME",
                    name
                )
                // The shared loading dialog stays up until the onComplete callback cancels it.
                UiUtils.getDialog().show()
                // On success the whole forget-password flow dialog is closed before the answer
                // dialog is shown, rather than stacking the two.
                LoginRepository.getInstance().queryForgetQuestion(name).handleResult(onComplete = {
                    UiUtils.getDialog().cancel()
                }, onSuccess = {
                    ForgetPasswordDialog.close()
                    ForgetQuestionAnswerDialog.show(bundle)
                })
            }
        }
    }
}
