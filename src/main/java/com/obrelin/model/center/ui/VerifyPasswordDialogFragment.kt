/*
 * First step of a password change: the current password is checked by the server, then the
 * new-password dialog opens.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.model.center.widget.InputEnableWatcher
import kotlinx.coroutines.Dispatchers

class VerifyPasswordDialogFragment : BaseDialogFragment() {

    override fun layoutId(): Int = R.layout.ds_center_verify_password

    override fun initView(view: View) {
        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_verifyPwd_bar)
        val password = view.findViewById<EditText>(R.id.lyCenter_verifyPwd_et)
        val confirm = view.findViewById<TextView>(R.id.lyCenter_verifyPwdConfirm_tv)
        bar.setBackClick { dismiss() }
        bar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        bar.setTitle(FormatUtils.formatShowString("SDK_GLOBLE_CHANGEPWD", R.string.ds_center_change_password))
        confirm.text = FormatUtils.getConfirmString()
        confirm.isEnabled = false
        // A null second field leaves this single input to decide whether confirm is enabled.
        password.addTextChangedListener(InputEnableWatcher(confirm, null))
        // The text is sent untrimmed and no local format check runs, so the server alone judges
        // it.
        confirm.setOnClickListener { verify(password.text.toString()) }
    }

    private fun verify(password: String) {
        // Failure codes only cancel the loading dialog, so this dialog stays open for another try.
        // The 0 sent after success cancels the loading dialog too.
        lyLaunch(Dispatchers.Main) {
            UiUtils.getDialog().show()
            CenterRepository.getInstance().verifyPassword(password).handleResponse({ UiUtils.getDialog().cancel() }) {
                // This dialog is dismissed before the new-password dialog is shown on the same
                // fragment manager, so the two are not open together.
                dismiss()
                SetPasswordDialogFragment().show(fragmentManager, "javaClass")
            }
        }
    }
}
