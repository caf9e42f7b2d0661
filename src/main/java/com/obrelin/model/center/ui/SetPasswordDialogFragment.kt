/*
 * Sets a new password: shown when the account still has its default password (server code 1103)
 * and after the current password was confirmed. On success the stored login record takes the new
 * password.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.model.center.widget.InputEnableWatcher
import com.obrelin.provider.common.updatePasswordForToken
import kotlinx.coroutines.Dispatchers

class SetPasswordDialogFragment : BaseDialogFragment() {

    override fun layoutId(): Int = R.layout.ds_center_set_password

    override fun initView(view: View) {
        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_setPwd_bar)
        val password = view.findViewById<EditText>(R.id.lyCenter_setPwd_et)
        val again = view.findViewById<EditText>(R.id.lyCenter_setPwdAgain_et)
        val confirm = view.findViewById<TextView>(R.id.lyCenter_setPwdConfirm_tv)
        bar.setBackClick { dismiss() }
        bar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        bar.setTitle(FormatUtils.formatShowString("SDK_GLOBLE_CHANGEPWD", R.string.ds_center_change_password))
        confirm.text = FormatUtils.getConfirmString()
        // Confirm starts disabled. Each field's watcher is also given the other field, so the
        // enable check sees both inputs whichever one is edited.
        confirm.isEnabled = false
        password.addTextChangedListener(InputEnableWatcher(confirm, again))
        again.addTextChangedListener(InputEnableWatcher(confirm, password))
        confirm.setOnClickListener {
            // The password is read untrimmed, so spaces count and must be matched exactly in the
            // second field.
            val newPassword = password.text.toString()
            // The format check runs before the match check, so an invalid password returns here
            // without reaching the mismatch toast.
            if (!VerifyUtils.verifyPassword(newPassword)) return@setOnClickListener
            if (newPassword != again.text.toString()) {
                ToastUtils.showShort(getString(R.string.ds_center_pwd_mismatch))
                return@setOnClickListener
            }
            changePassword(newPassword)
        }
    }

    /**
     * The first callback gets every result code, including the default-password code and the 0
     * sent after success, so the loading dialog is cancelled in every case. A failure leaves this
     * dialog open for another try.
     */
    private fun changePassword(password: String) {
        lyLaunch(Dispatchers.Main) {
            UiUtils.getDialog().show()
            CenterRepository.getInstance().changePassword(password).handleResponse({ UiUtils.getDialog().cancel() }) {
                // The stored login record takes the new password before the toast and dismiss, and
                // only when the reply carries non-null data.
                updatePasswordForToken(password)
                ToastUtils.showShort(getString(R.string.ds_center_pwd_success))
                dismiss()
            }
        }
    }
}
