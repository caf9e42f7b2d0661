/*
 * Account cancellation: explains what cancelling means and, on confirm, asks the server to cancel
 * the account, then logs the user out of the game.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.DSCenterManager
import com.obrelin.model.center.R
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import kotlinx.coroutines.Dispatchers

class AccountCancelFragment : BaseDialogFragment() {

    override fun layoutId(): Int = R.layout.ds_center_account_cancel

    override fun initView(view: View) {
        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_cancel_bar)
        val confirm = view.findViewById<TextView>(R.id.lyCenter_cancelConfirm_tv)
        bar.setBackClick { dismiss() }
        // Close ends every open dialog through DialogManager, while back dismisses only this one.
        bar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        bar.setTitle(FormatUtils.formatShowString("SDK_SAFESET_ACCOUNTCANCELLATION", R.string.ds_center_account_logout))
        confirm.setOnClickListener { cancelAccount() }
    }

    /**
     * The loading dialog is closed by the first callback, which handleResponse calls with every
     * result code: a failure code after any toast, or 0 after the success block. So on success the
     * toast and logout run before the loading dialog closes, and a reply with null data skips them
     * but still closes it.
     */
    private fun cancelAccount() {
        lyLaunch(Dispatchers.Main) {
            UiUtils.getDialog().show()
            CenterRepository.getInstance().cancelAccount().handleResponse({ UiUtils.getDialog().cancel() }) {
                ToastUtils.showShort(getString(R.string.ds_center_cancel_success))
                DSCenterManager.getInstance().logout()
            }
        }
    }

    companion object {
        fun newInstance(): AccountCancelFragment {
            return AccountCancelFragment().apply {
                // The dialog is shown only when BaseConstance.activity is set, but the new
                // instance is returned either way.
                BaseConstance.activity?.let { show(it.fragmentManager, "javaClass") }
            }
        }
    }
}
