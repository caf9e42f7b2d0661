/*
 * Shows a guest-limit notice whose text, and whether it counts as a logout notice, arrive through
 * fragment arguments. Closing finishes all dialogs and, for a logout notice, sends logout code
 * 1201 to the SDK callback. The upgrade button opens GuestUpgradeDialog.
 */
package com.obrelin.login.business.ui

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseTipDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.click

class GuestLimitDialog : BaseTipDialog() {

    //是否是退出登录提示
    private var logoutFlag = false

    companion object {

        /**
         * logoutFlag 是否是退出登录提示
         */
        fun show(text : String,logoutFlag : Boolean) {
            val act: Activity? = BaseConstance.getActivity()
            if (act != null) {
                // The keys "text" and "isLogout" must match the ones read in initView.
                val guestLimitDialog = GuestLimitDialog().apply { arguments = bundleOf("text" to text,"isLogout" to logoutFlag) }
                guestLimitDialog.show(act.fragmentManager,GuestLimitDialog::class.java.name)
            }
        }

    }

    override fun getLayout(): Int {
        return R.layout.login_layout_guest_limit
    }

    override fun initView(view: View) {
        // Without arguments, logoutFlag stays false and the content keeps its layout text.
        arguments?.let {
            logoutFlag = it.getBoolean("isLogout")
            val tvContent = view.findViewById<TextView>(R.id.tv_guest_limit_content)
            tvContent.text = it.getString("text")
        }

        val ivClose = view.findViewById<ImageView>(R.id.iv_guest_limit_close)
        ivClose.click {
            // All dialogs are finished before the logout callback, so the callback runs with no
            // SDK dialogs left.
            DialogManager.getInstance().finishAllDialog()
            if (isLogout()) {
                CallBack.getSdkCallback()?.logout(ProviderConstant.LOGOUT_GUEST_1201)
            }
        }

        val tvUpgrade = view.findViewById<TextView>(R.id.tv_guest_limit_upgrade)
        tvUpgrade.click {
            // Opens the upgrade dialog while this notice stays open.
            GuestUpgradeDialog.show()
        }

    }

    /**
     * 是否是退出登录提示
     */
    fun isLogout() : Boolean {
        return logoutFlag
    }

}
