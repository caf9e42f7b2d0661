/*
 * Tells the user a guest upgrade in the login flow succeeded, then logs in with the account the
 * upgrade just saved (the newest history entry).
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.login.AccountLogin
import com.obrelin.provider.common.click
import com.obrelin.provider.common.getHistoryData

class UpgradeResultDialog : BaseLoginDialog() {

    override fun getLayout(): Int = R.layout.login_layout_upgrade_result

    override fun initView(view: View) {
        // The saved account is read once, when the view is built. firstOrNull gives null for an
        // empty history, and the safe call gives null for a missing one.
        val saved = getHistoryData()?.firstOrNull()
        // With no saved account, the username placeholder is filled with an empty string.
        view.findViewById<TextView>(R.id.lyUpgradeResult_content_tv).text =
            getString(R.string.login_ui_upgrade_done, saved?.username ?: "")
        val enter = view.findViewById<TextView>(R.id.lyUpgradeResult_enter_tv)
        enter.text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
        enter.click {
            // Without a saved account, the enter button only closes the dialog and no login is
            // attempted.
            if (saved == null) {
                dismiss()
                return@click
            }
            // The loading dialog is shown here and not cancelled in this class. The login then
            // runs on the SDK manager's scope with the saved username and password.
            UiUtils.getDialog().show()
            dismiss()
            SdkManager.getInstance().scope.lyLaunch { AccountLogin.login(true, saved.username, saved.password) }
        }
    }

    companion object {
        /**
         * Nothing is shown when no activity is current.
         */
        fun show() {
            BaseConstance.activity?.let { UpgradeResultDialog().show(it.fragmentManager, UpgradeResultDialog::class.java.name) }
        }
    }
}
