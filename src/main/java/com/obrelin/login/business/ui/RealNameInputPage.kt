/*
 * Forced real-name input: the user's real name and ID number go to /nppa/authentication/check;
 * once accepted, the login carries on with the minor play-time check. reName says an earlier
 * submission was refused.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

/**
 * The dialog reads two arguments in initView: isSession, which is passed on unchanged to the minor
 * play-time check, and reName, which only picks the tip text.
 */
class RealNameInputPage : BaseLoginDialog() {

    override fun getLayout(): Int = R.layout.login_layout_real_name

    override fun initView(view: View) {
        // A missing key gives null rather than false, and that null reaches checkMinorTimeLimit as
        // is; a stored value that is not a Boolean makes this cast throw ClassCastException.
        val isSession = arguments?.get("isSession") as Boolean?
        val reName = arguments?.getBoolean("reName", false) ?: false
        val nameEt = view.findViewById<EditText>(R.id.lyRealName_name_et)
        val idCardEt = view.findViewById<EditText>(R.id.lyRealName_idCard_et)
        view.findViewById<TextView>(R.id.lyRealName_tips_tv)
            .setText(if (reName) R.string.login_ui_real_name_retry else R.string.login_ui_real_name_tips)
        view.findViewById<TextView>(R.id.lyRealName_submit_tv).click {
            // Both values are trimmed, so a name of only spaces counts as empty, and spaces around
            // the ID number do not make the regex fail.
            val name = nameEt.text.toString().trim()
            val idCard = idCardEt.text.toString().trim()
            // The name is checked before the ID number, so with both wrong only the name toast
            // shows. No request is sent until both checks pass.
            when {
                name.isEmpty() -> ToastUtils.showShort(getString(R.string.login_ui_real_name_empty))
                // matches needs the whole string to fit, so "11010119900307123X" (18 characters)
                // passes, while 17 digits, 19 characters or an X before the last place fail.
                !ID_CARD.matches(idCard) -> ToastUtils.showShort(getString(R.string.login_ui_id_card_invalid))
                else -> lyLaunch(Dispatchers.Main) {
                    // The loading dialog opens before the request and is closed in complete.
                    UiUtils.getDialog().show()
                    // On success this page is dismissed first. The minor check is then launched on
                    // the SDK manager's scope rather than this dialog's.
                    LoginUiApi.checkRealName(idCard, name).handleResponse(
                        complete = { UiUtils.getDialog().cancel() },
                        success = {
                            dismiss()
                            SdkManager.getInstance().scope.lyLaunch { LoginFlow.checkMinorTimeLimit(isSession) }
                        }
                    )
                }
            }
        }
    }

    companion object {
        /** 17 digits and a check digit or X. */
        private val ID_CARD = Regex("\\d{17}[\\dXx]")

        /**
         * Nothing is shown when no activity is current. The bundle becomes the arguments, so it
         * carries the isSession and reName keys that initView reads.
         */
        fun show(bundle: Bundle) {
            BaseConstance.activity?.let {
                RealNameInputPage().apply { arguments = bundle }
                    .show(it.fragmentManager, RealNameInputPage::class.java.name)
            }
        }
    }
}
