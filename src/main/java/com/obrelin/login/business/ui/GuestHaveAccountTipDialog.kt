/*
 * Tells a guest that their guest account has already been upgraded and offers a switch to account
 * login. The guest ID is shown with tap-to-copy unless the server config sets time_limit_guest to
 * 0. Closing finishes every managed dialog and, if login has not succeeded, reports a login
 * failure to the SDK callback.
 */
package com.obrelin.login.business.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseTipDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.click

/**
 * 游客已升级账号提示弹窗
 */
class GuestHaveAccountTipDialog : BaseTipDialog() {

    companion object {

        /**
         * Shows nothing when no current activity is available. Otherwise it uses the platform
         * fragment manager with its class name as the tag.
         */
        fun show() {
            val act: Activity? = BaseConstance.getActivity()
            if (act != null) {
                GuestHaveAccountTipDialog().show(
                    act.fragmentManager,
                    GuestHaveAccountTipDialog::class.java.name
                )
            }
        }

    }

    override fun getLayout(): Int {
        return R.layout.login_layout_guest_have_account_tip
    }


    override fun initView(view: View) {
        val appBar = view.findViewById<LyAppBar>(R.id.guestHaveAccountTipBar)
        val loginAccountTv =
            view.findViewById<TextView>(R.id.guestHaveAccountTip_loginAccount_tv)
        val idTitleTv = view.findViewById<TextView>(R.id.guestHaveAccountTip_idTitle_tv)
        val idTv = view.findViewById<TextView>(R.id.guestHaveAccountTip_id_tv)
        appBar.title =
            FormatUtils.formatShowString(
                "SDK_TOURISTLOGIN_TOURISTLOGIN",
                R.string.login_guest_text
            )
        view.findViewById<TextView>(R.id.guestHaveAccountTip_content_tv).text =
            FormatUtils.formatShowString(
                "SDK_TOURISTUPGRADE_DIDUPGRADENOTICE",
                R.string.login_guest_have_account_tip
            )

        loginAccountTv.text = FormatUtils.formatShowString(
            "SDK_GLOBLE_ACCOUNTLOGIN",
            R.string.login_button_account_login
        )
        // The ID row is hidden only when both the response model and its common_config exist and
        // time_limit_guest is exactly 0. A missing model or config shows the ID.
        val respModel = BaseConstance.getRespModel()
        val common_config = respModel?.common_config
        if (respModel != null && common_config != null && common_config.time_limit_guest == 0) {
            // INVISIBLE rather than GONE keeps the row's space, so the rest of the layout does not
            // shift.
            idTitleTv.visibility = View.INVISIBLE
            idTv.visibility = View.INVISIBLE
        } else {
            idTitleTv.text = FormatUtils.formatShowString(
                "SDK_TOURISTUPGRADE_TOURISTID",
                R.string.login_guest_id_title_before
            )
            // Uses the stored user's id. With no user info, the text is set to null.
            idTv.text = BaseConstance.getUserInfo()?.id

        }

        idTv.click {
            // Copies the displayed ID, trimmed, so the clipboard holds exactly what the user sees,
            // then confirms with a localized toast.
            LYSDKUtils.doCopyText(activity, idTv.text.toString().trim())
            ToastUtils.showShort(
                FormatUtils.formatShowString(
                    "SDK_GLOBLE_CONTENTCOPIED",
                    R.string.ds_sdk_copy_text_tips
                )
            )
        }
        appBar.setCloseClick {
            // Dismisses all dialogs first, then reports loginFail with the cancel code and an empty
            // message only if no login has succeeded.
            DialogManager.getInstance().finishAllDialog()
            if (!BaseConstance.isLoginSuccess()) {
                CallBack.getSdkCallback()?.loginFail(ProviderConstant.LOGIN_FAILED_CANCEL, "")
            }
        }
        loginAccountTv.click {
            // Opens account login on top without closing this dialog.
            AccountLoginDialog.show()
        }
    }


}
