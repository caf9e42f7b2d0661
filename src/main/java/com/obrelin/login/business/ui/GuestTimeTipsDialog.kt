/*
 * Shows the guest tips layout in one of two modes, chosen by the remaining guest play time. When
 * the common config limits guest time and LoginConstance.guestPlayTime.leftTime is under 60, the
 * tip changes to the no-time upgrade text. In that mode the join button is hidden and the large
 * button opens account login. Otherwise the upgrade tip is shown, the join button dismisses this
 * dialog, and the large button opens GuestUpgradeDialog. The title close button and the join_game
 * view both close every dialog and then finish login, so leaving this dialog ends the login flow.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.common.LoginConstance
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.provider.common.click
import com.obrelin.provider.common.getSdkString
import kotlin.text.trim

/**
 * 游客登录 弹框[GuestTimeTipsDialog] 对应 [R.layout.login_layout_guest_tips]
 *
 */
class GuestTimeTipsDialog : BaseLoginDialog() {
    override fun getLayout(): Int = R.layout.login_layout_guest_tips

    override fun initView(contentView: View) {
        val title = contentView.findViewById<LyAppBar>(R.id.lyLoginGuestTip_bar)
            title.setTitle(
            FormatUtils.formatShowString("SDK_TOURISTLOGIN_TOURISTLOGIN", R.string.login_guest_text)
        )
        var idTitle = FormatUtils.formatShowString(
            "SDK_TOURISTUPGRADE_TOURISTID",
            R.string.login_guest_id_title_before
        )
        if (LanguageUtils.isZH()) {
            idTitle += "："
        }
        contentView.findViewById<TextView>(R.id.guestTip_idBefore_tv).text = idTitle
        val tips = contentView.findViewById<TextView>(R.id.tv_guest_tips)
        val normal = contentView.findViewById<FrameLayout>(R.id.guest_tips_normal)
        val timeOver = contentView.findViewById<LinearLayout>(R.id.guest_tips_time_over)
        val small = contentView.findViewById<TextView>(R.id.toLogin)
        val large = contentView.findViewById<TextView>(R.id.ilong_go_into_game_btn)
        large.text = FormatUtils.formatShowString(
            "SDK_TOURISTUPGRADE_UPGRADE",
            R.string.login_just_upgrade
        )
        // The large button's text and click handler are set again below in both branches of
        // closeFlag.
        large.click { GuestUpgradeDialog.show() }

        // 游客限时且剩余时间不足 60 时为 true
        var closeFlag = if (BaseConstance.respModel?.common_config?.time_limit_guest == 0) {
            false
        } else {
            // For example, leftTime 45 gives true and leftTime 60 gives false. A null respModel or
            // common_config makes the check against 0 false, so it also falls through to this
            // leftTime test.
            LoginConstance.guestPlayTime.leftTime < 60
        }
        small.text = FormatUtils.formatShowString(
            "SDK_TOURISTUPGRADE_JOIN",
            R.string.login_join_game
        )
        small.click {
            // closeFlag is read when the button is clicked. When it is true, the button is also
            // hidden below, so clicking does nothing.
            if (!closeFlag) {
                dismiss()
            }
        }
        if (closeFlag) {
            // In the no-time mode, the tip and the large button steer the guest to account login
            // instead of upgrading.
            tips.text = getSdkString(R.string.login_guest_tip_upgrade_no_time)
            small.visibility = View.GONE
            large.text = FormatUtils.formatShowString("SDK_GLOBLE_ACCOUNTLOGIN", R.string.login_button_account_login)
            large.click { AccountLoginDialog.show() }
        } else {

            tips.text = FormatUtils.formatShowString(
                "SDK_POPUP_GUEST_UPGRADE_TEXT",
                R.string.ds_guest_upgrade_tips,
            )
            // The join button is shown only when guest time is unlimited or at least 60 remains.
            small.visibility = View.VISIBLE
            large.text = FormatUtils.formatShowString(
                "SDK_TOURISTUPGRADE_UPGRADE",
                R.string.login_just_upgrade
            )
            large.click { GuestUpgradeDialog.show() }
        }
        val idTextView = contentView.findViewById<TextView>(R.id.tv_guest_id)
        BaseConstance.userInfo?.run {
            idTextView.text = id
        }
        // Unlike GuestTipsDialog, closing here goes through onCloseClick and ends the whole login
        // flow instead of just dismissing.
        title.setCloseClick(::onCloseClick)
        (contentView.findViewById<TextView>(R.id.join_game)).apply {
            // The layout's own visibility for this view is left as it is. Clicking it closes all
            // dialogs before finishing login.
            text = FormatUtils.formatShowString("SDK_TOURISTUPGRADE_JOIN", R.string.login_join_game)
            click {
                DialogManager.instance.finishAllDialog()
                LoginHelper.finishLogin()
            }
        }
        // 点击游客 ID 复制到剪贴板
        idTextView.click {
            LYSDKUtils.doCopyText(activity, idTextView.text.toString().trim())
            ToastUtils.showShort(
                FormatUtils.formatShowString(
                    "SDK_GLOBLE_CONTENTCOPIED",
                    R.string.ds_sdk_copy_text_tips
                )
            )
        }
    }

    /**
     * This has the View? parameter so it can be passed as a click function reference. It closes
     * every dialog first, then finishes login.
     */
    private fun onCloseClick(view: View?) {
        DialogManager.instance.finishAllDialog()
        LoginHelper.finishLogin()
    }

    companion object {
        /**
         * 显示弹框
         */
        fun show(time: Long) {
            // Unlike GuestTipsDialog.show, time has no default, so callers must pass a value. It
            // is stored under "time", and nothing is shown without an activity.
            BaseConstance.activity?.apply {
                GuestTimeTipsDialog().apply {
                    arguments = bundleOf("time" to time)
                }.show(fragmentManager, "")
            }
        }
    }
}
