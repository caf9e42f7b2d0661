/*
 * Shows the game's current announcement, fetched from the account center; an empty reply shows
 * the no-announcement text.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import kotlinx.coroutines.Dispatchers

class NoticeDialog : BaseDialogFragment() {

    override fun layoutId(): Int = R.layout.ds_center_notice

    override fun initView(view: View) {
        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_notice_bar)
        val content = view.findViewById<TextView>(R.id.lyCenter_notice_tv)
        bar.setBackClick { dismiss() }
        bar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        bar.setTitle(FormatUtils.formatShowString("SDK_GLOBLE_ANNOUNCEMENT", R.string.ds_center_notice_info))
        // The request starts as soon as the view is built, with no loading dialog and no failure
        // callback. On failure handleResponse may toast the server message, and the text keeps its
        // layout value.
        lyLaunch(Dispatchers.Main) {
            CenterRepository.getInstance().fetchNotice().handleResponse {
                // ifBlank treats an empty or whitespace-only announcement as missing, so both show
                // the no-announcement text.
                content.text = it.data.ifBlank { getString(R.string.ds_center_notice_empty) }
            }
        }
    }
}
