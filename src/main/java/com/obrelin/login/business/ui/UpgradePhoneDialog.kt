/*
 * Shows the first step of upgrading a guest account with a phone number. The user types a number,
 * and the next button is enabled once it is non-blank. Tapping next validates the number locally,
 * asks LoginRepository whether it can be used, and on success opens UpgradePhoneCodeDialog with
 * it. An integer fromType, passed in the arguments by show, decides whether the close button and
 * account-login link are visible and whether closing reports a login cancel, and it is forwarded
 * unchanged to the next dialog.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click

import kotlinx.coroutines.Dispatchers

/**
 * @Description: 游客升级-手机号
 */
class UpgradePhoneDialog : BaseLoginDialog() {
    override fun getLayout(): Int {
        return R.layout.login_layout_guest_upgrade_phone
    }

    /**
     * Set from the "fromType" argument in initView; it stays 0 when there are no arguments or no
     * such key, which makes the account link visible and makes closing report a cancel.
     */
    private var fromType = 0

    override fun initView(view: View) {
        fromType = arguments?.getInt("fromType", 0) ?: 0
        val bar = view.findViewById<LyAppBar>(R.id.lyGuestUpgradePhone_bar)
        val accountTv = view.findViewById<TextView>(R.id.lyGuestUpgradePhone_accountTv)
        val nextTv = view.findViewById<AppCompatTextView>(R.id.lyGuestUpgradePhone_nextTv)
        val inputPhoneEt = view.findViewById<EditText>(R.id.lyGuestUpgradePhone_inputPhoneEt)
        bar.setTitle(FormatUtils.formatShowString("SDK_TOURISTLOGIN_TOURISTUP", R.string.ds_sdk_account_upgrade))
        nextTv.text = FormatUtils.getNextString()
        accountTv.text = FormatUtils.formatShowString("SDK_GLOBLE_ACCOUNTLOGIN", R.string.login_button_account_login)
        inputPhoneEt.hint = FormatUtils.getInputPhone()
        // Only the phone field is listed, so the button tracks it alone; updateNext is not run
        // here, so the button keeps its layout state until the first text change.
        val views = arrayOf<View>(inputPhoneEt)
        // The next button is enabled only while every input is filled in or checked
        val updateNext = {
            nextTv.isEnabled = views.all {
                when (it) {
                    is EditText -> it.text.trim().toString().trim().isNotBlank()
                    is CheckBox -> it.isChecked
                    else -> true
                }
            }
        }
        // Edit texts re-check on every text change and check boxes on every toggle; other view
        // types get no listener.
        for (input in views) {
            when (input) {
                is EditText -> input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        updateNext()
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })
                is CheckBox -> input.setOnCheckedChangeListener { _, _ -> updateNext() }
            }
        }
        // INVISIBLE, unlike GONE, keeps the close button's space in the layout when fromType is 3.
        bar.setCloseVisible(if (fromType == 3) View.INVISIBLE else View.VISIBLE)
        bar.setBackClick {
            dismiss()
        }
        bar.setCloseClick {
            // Closing ends every dialog tracked by DialogManager, not just this one; only fromType
            // 0 also reports a cancelled login.
            DialogManager.getInstance().finishAllDialog()
            if (fromType == 0)
                LoginHelper.onLoginCancel()
        }
        accountTv.visibility = if (fromType == 0) View.VISIBLE else View.INVISIBLE
        accountTv.click {
            LoginHelper.accountLoginClick()
        }
        nextTv.click {
            lyLaunch(Dispatchers.Main) {
                val phone = inputPhoneEt.text.toString().trim()
                // An invalid number ends the coroutine before the loading dialog appears or any
                // request is sent, so nothing needs cancelling.
                if (!VerifyUtils.verifyPhone(phone)) return@lyLaunch
                UiUtils.dialog.show()
                val response = LoginRepository.getInstance().checkUpgradePhone(phone)
                // The action lambda cancels the loading dialog shown before the request; the
                // success lambda passes the trimmed number and fromType on to the code dialog.
                response.handleResponse(action = {
                    UiUtils.dialog.cancel()
                }, success = {
                    UpgradePhoneCodeDialog.show(Bundle().apply {
                        this.putString("UPGRADE_ACCOUNT", phone)
                        this.putString("UPGRADE_TOKEN", "")
                        this.putString("UPGRADE_CODE", "")
                        this.putInt("fromType", fromType)
                    })
                })
            }
        }
    }

    companion object {
        /**
         * Does nothing when BaseConstance.activity is null.
         */
        fun show(fromType: Int) {
            BaseConstance.activity?.let {
                UpgradePhoneDialog().apply {
                    arguments = bundleOf("fromType" to fromType)
                }.show(it.fragmentManager, UpgradePhoneDialog::class.java.name)
            }
        }
    }
}
