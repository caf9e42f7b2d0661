/*
 * Answers server code 334: the account is pending deletion. Shows that, offers to restore it
 * (/account/canceled/info gives the uid, /account/recover restores it) and then repeats the login
 * that was refused: by password with USER_NAME/PASSWORD, or by token with TOKEN and the TYPE that
 * says which token login it was (access token, one-tap, X, LINE or WeChat). Cancel ends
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
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.login.business.login.LoginService
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import com.obrelin.provider.common.getLoginChannel
import kotlinx.coroutines.Dispatchers

/**
 * initView reads all four arguments once. Cancel and recover are the only actions, and recover
 * chains two requests before it retries the login.
 */
class AccountNoticeDialog : BaseLoginDialog() {

    override fun getLayout(): Int = R.layout.login_layout_account_notice

    override fun initView(view: View) {
        // A missing bundle counts as empty, so every string key falls back to "" and TYPE to 0.
        val args = arguments ?: Bundle()
        val userName = args.getString("USER_NAME") ?: ""
        val password = args.getString("PASSWORD") ?: ""
        val token = args.getString("TOKEN") ?: ""
        val type = args.getInt("TYPE", 0)

        // Cancel closes every dialog DialogManager tracks, not just this one, before reporting the
        // login as failed.
        view.findViewById<TextView>(R.id.lyAccountNotice_cancel_tv).click {
            DialogManager.getInstance().finishAllDialog()
            onLoginFailed()
        }
        view.findViewById<TextView>(R.id.lyAccountNotice_recover_tv).click {
            lyLaunch(Dispatchers.Main) {
                UiUtils.getDialog().show()
                // A token identifies the account when there is one. A password login has no token,
                // so the user name is sent instead.
                val principal = token.ifBlank { userName }
                // When getLoginChannel gives a blank name for the type, the channel falls back by
                // whether a token was passed: a blank name with no token gives "password", with a
                // token "token".
                val channel = getLoginChannel(type).ifBlank { if (token.isBlank()) "password" else "token" }
                // Either failure only closes the progress dialog and leaves this dialog open for
                // another try. On success the progress dialog is left up for the retry.
                LoginUiApi.canceledInfo(principal, channel).handleResponse(
                    failed = { _, _ -> UiUtils.getDialog().cancel() },
                    success = { info ->
                        LoginUiApi.recover(info.uid).handleResponse(
                            failed = { _, _ -> UiUtils.getDialog().cancel() },
                            success = {
                                ToastUtils.showShort(getString(R.string.login_ui_account_recovered))
                                dismiss()
                                // The retry, by the refused login's own kind, outlives this dialog's scope.
                                SdkManager.getInstance().scope.lyLaunch {
                                    // Branch order matters. A blank token means a password login,
                                    // which retries only if a password was kept; with neither,
                                    // only the progress dialog closes. Types 2, 7, 8 and 10 go to
                                    // their LoginHelper calls, and any other type goes to
                                    // loginWithToken as given.
                                    when {
                                        token.isBlank() && password.isNotBlank() -> LoginService.loginWithPassword(true, userName, password)
                                        token.isBlank() -> UiUtils.getDialog().cancel()
                                        type == 2 -> LoginHelper.loginByToken(token)
                                        type == 7 -> LoginHelper.thirdLoginType7(true, token)
                                        type == 8 -> LoginHelper.thirdLoginType8(true, token)
                                        type == 10 -> LoginHelper.thirdLoginType10(true, token)
                                        else -> LoginService.loginWithToken(type, token)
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
        /**
         * Does nothing when no activity is set. The class name serves as the fragment tag.
         */
        fun show(bundle: Bundle) {
            BaseConstance.activity?.let {
                AccountNoticeDialog().apply { arguments = bundle }
                    .show(it.fragmentManager, AccountNoticeDialog::class.java.name)
            }
        }
    }
}

/**
 * All three names are this same dialog, so they take the same bundle keys.
 */
typealias VerifyDialog = AccountNoticeDialog
typealias LoginTokenDialog = AccountNoticeDialog
typealias AccountDialog = AccountNoticeDialog
