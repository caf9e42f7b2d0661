/*
 * Builds a guest account dialog on the shared guest tips layout. It fills the title, the guest ID
 * label, the upgrade tip and the buttons with localized strings, and the upgrade button opens
 * GuestUpgradeDialog. The guest ID comes from BaseConstance.userInfo, and tapping it copies the
 * trimmed ID to the clipboard and shows a toast. The companion show() builds the dialog and shows
 * it on the fragment manager of BaseConstance.activity, so nothing is shown when no activity is
 * set.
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
import kotlin.text.trim

/**
 * 游客登录 弹框[GuestTipsDialog] 对应 [R.layout.login_layout_guest_tips]
 *
 */
class GuestTipsDialog : BaseLoginDialog() {

    /**
     * Same layout as GuestTimeTipsDialog, so both classes look up the same view IDs.
     */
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
        // A full-width colon is added only for Chinese, so the label reads as the ID prefix there;
        // other languages use the string unchanged.
        if (LanguageUtils.isZH()) {
            idTitle += "："
        }
        contentView.findViewById<TextView>(R.id.guestTip_idBefore_tv).text = idTitle
        val tips = contentView.findViewById<TextView>(R.id.tv_guest_tips)
        val normal = contentView.findViewById<FrameLayout>(R.id.guest_tips_normal)
        val timeOver = contentView.findViewById<LinearLayout>(R.id.guest_tips_time_over)
        val small = contentView.findViewById<TextView>(R.id.toLogin)
        val large = contentView.findViewById<TextView>(R.id.ilong_go_into_game_btn)
        small.text = FormatUtils.formatShowString(
            "SDK_GLOBLE_ACCOUNTLOGIN",
            R.string.login_button_account_login
        )
        // The account login button starts hidden, but its click handler is still attached.
        small.visibility = View.GONE
        small.click { AccountLoginDialog.show() }
        val time = if (BaseConstance.respModel?.common_config?.time_limit_guest == 0) {
            0L
        } else {
            LoginConstance.guestPlayTime.leftTime.toLong()
        }
        tips.text = FormatUtils.formatShowString(
            "SDK_POPUP_GUEST_UPGRADE_TEXT",
            R.string.ds_guest_upgrade_tips,
        )
        large.text = FormatUtils.formatShowString(
            "SDK_TOURISTUPGRADE_UPGRADE",
            R.string.login_just_upgrade
        )
        // This opens the upgrade dialog without dismissing this one.
        large.click { GuestUpgradeDialog.show() }
        val idTextView = contentView.findViewById<TextView>(R.id.tv_guest_id)
        // If userInfo is null, the ID view keeps whatever text the layout gives it.
        BaseConstance.userInfo?.run {
            idTextView.text = id
        }
        // The close button only dismisses this dialog and leaves the login flow running.
        title.setCloseClick { dismiss() }
        (contentView.findViewById<TextView>(R.id.join_game)).apply {
            text = FormatUtils.formatShowString("SDK_TOURISTUPGRADE_JOIN", R.string.login_join_game)
            // The join game view is hidden here. Its handler closes every dialog first and then
            // finishes login.
            visibility = View.GONE
            click {
                DialogManager.instance.finishAllDialog()
                LoginHelper.finishLogin()
            }
        }
        // 点击游客 ID 复制到剪贴板
        idTextView.click {
            // The text is trimmed so that surrounding whitespace is not copied.
            LYSDKUtils.doCopyText(activity, idTextView.text.toString().trim())
            ToastUtils.showShort(FormatUtils.formatShowString("SDK_GLOBLE_CONTENTCOPIED", R.string.ds_sdk_copy_text_tips))
        }
    }

    companion object {
        /**
         * 显示弹框
         */
        fun show(time: Long = 0) {
            BaseConstance.activity?.apply {
                GuestTipsDialog().apply {
                    // The time goes under the key "time". Callers that pass nothing store 0.
                    arguments = bundleOf("time" to time)
                }.show(fragmentManager, "")
            }
        }
    }
}
