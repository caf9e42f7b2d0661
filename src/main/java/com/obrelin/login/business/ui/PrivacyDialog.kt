/*
 * Asks the user to accept the privacy terms, showing a message that setupPrivacyText decorates.
 * Declining reports "reject_privacy" and dismisses the dialog; agreeing runs the callback given to
 * setListener and then dismisses it. show creates and displays the dialog and returns it so the
 * caller can attach that callback.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.common.setupPrivacyText
import com.obrelin.provider.common.click

/**
 * @Description: 隐私提示
 */
class PrivacyDialog : BaseLoginDialog() {

    /**
     * Must be set through setListener before the agree button is tapped; reading it while unset
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: () -> Unit

    override fun getLayout(): Int {
        return R.layout.login_layout_privacy_dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the shared LY_Common_Dialog style; setStyle must run in onCreate, before the
        // dialog is built.
        setStyle(STYLE_NORMAL, R.style.LY_Common_Dialog)
    }

    override fun initView(view: View) {
        val contentTv = view.findViewById<TextView>(R.id.lyLogin_content_tv)
        contentTv.text = FormatUtils.formatShowString("SDK_TOAST_ENSUREQUIT", R.string.login_exit_tip)
        contentTv.setupPrivacyText()
        val refuseTv = view.findViewById<TextView>(R.id.lyLogin_refuse_tv)
        refuseTv.text = FormatUtils.formatShowString("SDK_GLOBLE_DISAGREE", R.string.ds_sdk_text_disagree)
        refuseTv.click {
            GamerCenterUtils.reportCustom("reject_privacy", null, null, null)
            dismiss()
        }
        val agreeTv = view.findViewById<TextView>(R.id.lyLogin_agree_tv)
        agreeTv.text = FormatUtils.formatShowString("SDK_GLOBLE_AGREE", R.string.ds_sdk_text_agree)
        agreeTv.click {
            // The callback runs before dismiss, while the dialog is still showing.
            listener()
            dismiss()
        }
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    companion object {
        /**
         * 显示隐私协议提示
         */
        fun show(): PrivacyDialog {
            // The dialog is returned even when no activity is available and it was never shown; a
            // listener set on it then never runs.
            val dialog = PrivacyDialog()
            BaseConstance.activity?.let {
                dialog.show(it.fragmentManager, PrivacyDialog::class.java.name)
            }
            return dialog
        }
    }
}
