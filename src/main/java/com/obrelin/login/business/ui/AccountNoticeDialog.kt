/*
 * Answers server code 334: the account is pending deletion. Shows that, offers to restore it
 * (/account/canceled/info gives the uid, /account/recover restores it) and then repeats the login
 * that was refused: by password with USER_NAME/PASSWORD, or by token with TOKEN/TYPE. Cancel ends
 * the login as failed.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.login.LoginService
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import com.obrelin.provider.common.getLoginChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AccountNoticeDialog : BaseLoginDialog() {

    override fun getLayout(): Int = R.layout.login_layout_account_notice

    override fun initView(view: View) {
        val args = arguments ?: Bundle()
        val userName = args.getString("USER_NAME") ?: ""
        val password = args.getString("PASSWORD") ?: ""
        val token = args.getString("TOKEN") ?: ""
        val type = args.getInt("TYPE", 0)

        view.findViewById<TextView>(R.id.lyAccountNotice_cancel_tv).click {
            DialogManager.getInstance().finishAllDialog()
            onLoginFailed()
        }
        view.findViewById<TextView>(R.id.lyAccountNotice_recover_tv).click {
            lyLaunch(Dispatchers.Main) {
                UiUtils.getDialog().show()
                val principal = token.ifBlank { userName }
                val channel = getLoginChannel(type).ifBlank { if (token.isBlank()) "password" else "token" }
                LoginUiApi.canceledInfo(principal, channel).handleResponse(
                    failed = { _, _ -> UiUtils.getDialog().cancel() },
                    success = { info ->
                        LoginUiApi.recover(info.uid).handleResponse(
                            failed = { _, _ -> UiUtils.getDialog().cancel() },
                            success = {
                                ToastUtils.showShort(getString(R.string.login_ui_account_recovered))
                                dismiss()
                                // The retry outlives this dialog's scope.
                                MainScope().launch {
                                    when {
                                        token.isNotBlank() -> LoginService.loginWithToken(type, token)
                                        password.isNotBlank() -> LoginService.loginWithPassword(true, userName, password)
                                        else -> UiUtils.getDialog().cancel()
                                    }
                                }
                            }
                        )
                    }
                )
            }
        }
    }

    companion object {
        fun show(bundle: Bundle) {
            BaseConstance.activity?.let {
                AccountNoticeDialog().apply { arguments = bundle }
                    .show(it.fragmentManager, AccountNoticeDialog::class.java.name)
            }
        }
    }
}

typealias VerifyDialog = AccountNoticeDialog
typealias LoginTokenDialog = AccountNoticeDialog
typealias AccountDialog = AccountNoticeDialog
