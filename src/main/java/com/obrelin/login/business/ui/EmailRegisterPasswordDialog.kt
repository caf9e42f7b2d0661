/*
 * Shows the password-setting step of email registration and reads an email tag, a code and a root
 * flag from its arguments. initView binds the layout's two password fields, their show/hide icons,
 * the app bar and the submit button, and fills their texts from FormatUtils. One shared watcher
 * keeps the submit button enabled only while both fields hold non-blank text. Tapping the button
 * runs a RegisterClick built from both fields, the tag, the code, this dialog and the root flag.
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
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyNewAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.abs.dismissAllDialog
import com.obrelin.provider.common.click

class EmailRegisterPasswordDialog : BaseLoginDialog() {

    companion object {
        /**
         * Returns silently when BaseConstance.activity is null. The bundle becomes the arguments
         * that initView reads, so it should carry "isRoot", "EMAIL_TAG" and
         * "EMAIL_REGISTER_PWD_CODE". The dialog is shown with an empty fragment tag.
         */
        fun showDialog(bundle: Bundle?) {
            val activity = BaseConstance.activity ?: return
            val fragmentManager = activity.fragmentManager
            with(EmailRegisterPasswordDialog()) {
                arguments = bundle
                show(fragmentManager, "")
            }
        }
    }

    override fun getLayout(): Int = R.layout.login_layout_email_register_password

    override fun initView(view: View) {
        // This is true when the key is absent, but null when the dialog has no arguments at all.
        // It is passed on unchanged as a Boolean?.
        val isRoot = arguments?.getBoolean("isRoot", true)
        val tag = arguments?.getString("EMAIL_TAG") ?: ""
        val code = arguments?.getString("EMAIL_REGISTER_PWD_CODE") ?: ""
        val et_pwd = view.findViewById<EditText>(R.id.et_register_email_password)
        val et_pwd_check = view.findViewById<EditText>(R.id.et_register_email_password_check)
        val tv_register_and_login = view.findViewById<AppCompatTextView>(R.id.tv_register_email_password)
        val iv_pwd_visible = view.findViewById<ImageView>(R.id.iv_register_email_password_visible)
        val iv_pwd_check_visible = view.findViewById<ImageView>(R.id.iv_register_email_password_visible_check)
        tv_register_and_login.text = FormatUtils.formatShowString("SDK_GLOBLE_REGISTERANDLOGIN", R.string.login_register_and_login_button)
        et_pwd.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTPWD", R.string.login_pwd_input_tip_language)
        et_pwd_check.hint = FormatUtils.formatShowString("SDK_GLOBLE_CHECK_INPUT_PWD", R.string.login_pwd_input_tip_language_check)
        // The confirm field's toggle starts hidden, so its click listener below cannot fire until
        // something makes the icon visible.
        iv_pwd_check_visible.visibility = View.GONE
        view.findViewById<LyNewAppBar>(R.id.lyRegisterEmail_bar).apply {
            setTitle(FormatUtils.formatShowString("SDK_SETPWD_SETPWD", R.string.ds_center_safe_set_pwd))
            // Back closes only this dialog, while close dismisses every dialog through
            // dismissAllDialog.
            setBackClick {
                dismiss()
            }
            setCloseClick {
                dismissAllDialog()
            }
        }

        // Both watchers scan this same array, so a change in either field re-checks both. Until
        // the first edit, the button keeps the enabled state the layout gives it.
        val views = arrayOf<View>(et_pwd, et_pwd_check)
        for (view in views) {
            when (view) {
                is EditText -> {
                    view.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            val viewsCopy = views.copyOf()
                            val list = mutableListOf<Boolean>()
                            for (item in viewsCopy) {
                                if (item is EditText) {
                                    // Trimming makes whitespace-only input count as empty. For
                                    // example, "  " and "abc" give [true, false]; find returns
                                    // true, so the button is disabled.
                                    list.add(item.text.trim().toString().isEmpty())
                                } else if (item is CheckBox) {
                                    list.add(!item.isChecked)
                                }
                            }
                            // An empty list would enable the button. With two EditTexts in the
                            // array, the list always has two entries.
                            if (list.isNotEmpty()) {
                                val find = list.find { it }
                                if (find == null) {
                                    tv_register_and_login.isEnabled = true
                                } else {
                                    tv_register_and_login.isEnabled = false
                                }
                            } else {
                                tv_register_and_login.isEnabled = true
                            }
                            list.clear()
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })
                }
                is CheckBox -> {
                    view.setOnCheckedChangeListener(PasswordCheckListener(views, tv_register_and_login, tv_register_and_login))
                }
            }
        }

        // The button's handler gets the live EditTexts, so it reads whatever the fields hold at
        // the moment of the tap.
        RegisterClick(et_pwd, et_pwd_check, tag, code, this, isRoot).let {
            iv_pwd_visible.click(VisibleClickListener(iv_pwd_visible, et_pwd))
            iv_pwd_check_visible.click(VisibleCheckClickListener(iv_pwd_check_visible, et_pwd_check))
            tv_register_and_login.click(it)
        }
    }

}
