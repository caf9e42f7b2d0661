/*
 * Shows the signed-in account's identifiers as a list and copies a tapped UID or transfer-code row
 * to the clipboard. initView builds the rows from BaseConstance: a UID row, then a transfer-code
 * row when showTransferLogin() holds, and binds them through AccountInfoAdapter. When the
 * common config forces real-name verification, loadRealInfo fetches real-name data and appends
 * name and ID rows to that same adapter. It therefore relies on initView having already set the
 * adapter.
 */
package com.obrelin.model.center.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.AccountInfoAdapter
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.model.CenterRealInfoModel
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.provider.common.isEnableTransfer
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.showTransferLogin

import kotlinx.coroutines.Dispatchers

/**
 * 账号信息
 */
class AccountInfoDialog : BaseDialogFragment() {

    /**
     * Kept as a field so loadRealInfo can reach the adapter after the network call returns.
     */
    private var rvInfo: RecyclerView? = null

    override fun layoutId(): Int {
        return R.layout.ds_center_account_info
    }

    override fun initView(view: View) {
        val barAppBar = view.findViewById<LyAppBar>(R.id.ds_center_account_info_bar)
        rvInfo = view.findViewById(R.id.ds_center_account_info_rv)
        barAppBar.setTitle(
            FormatUtils.formatShowString(
                "SDK_USERCENTER_USERINFO",
                R.string.ds_center_account_info
            )
        )

        // Back closes only this dialog, while the close button below asks DialogManager to finish
        // every open dialog.
        barAppBar.setBackClick {
            dismiss()
        }
        barAppBar.setCloseClick {
            DialogManager.getInstance().finishAllDialog()
        }
        rvInfo?.layoutManager = LinearLayoutManager(activity)
        val rows = arrayListOf<CenterCommonModel>()
        rows.add(
            CenterCommonModel(
                0,
                FormatUtils.formatShowString(
                    "SDK_ACCOUNTINFO_UID",
                    R.string.ds_center_uid_text
                ), 0,
                if (isEnableTransfer() && isGuest()) {
                    // A guest with transfer enabled sees the transfer id in the UID row; any other
                    // user sees the uid, which is null if no user info is stored.
                    BaseConstance.getTransferId()
                } else {
                    BaseConstance.getUserInfo()?.uid
                }
            )
        )
        // When present, this row always sits at adapter position 1, directly after the UID row.
        if (showTransferLogin()) {
            rows.add(
                CenterCommonModel(
                    1,
                    FormatUtils.formatShowString(
                        "SDK_ACCOUNTINFO_TRANSFERCODE",
                        R.string.ds_center_transfer_text
                    ), 0, BaseConstance.getTransferCode()
                )
            )
        }
        val infoAdapter = AccountInfoAdapter(rows)
        infoAdapter.setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<CenterCommonModel> {
            override fun onItemClick(holder: LYBaseHolder?, position: Int, data: CenterCommonModel) {
                // The check uses the model's type, not the adapter position, so a real-name
                // row that takes position 1 without the transfer-code row is not copied.
                if (data.type == 0 || data.type == 1) {
                    LYSDKUtils.doCopyText(activity, data.info)
                    ToastUtils.showShort(
                        FormatUtils.formatShowString(
                            "SDK_GLOBLE_CONTENTCOPIED",
                            R.string.ds_sdk_copy_text_tips
                        )
                    )
                }
            }
        })

        rvInfo?.adapter = infoAdapter
        // Only a force_realname value of 1 triggers the lookup; a missing response model or config
        // skips it.
        BaseConstance.getRespModel()?.common_config?.let {
            if (it.force_realname == 1) {
                loadRealInfo()
            }
        }
    }


    private fun loadRealInfo() {
        // Runs on the main dispatcher so the adapter can be changed directly once the suspending
        // getRealInfo call resumes.
        lyLaunch(Dispatchers.Main) {
            val realResponse = CenterRepository.getInstance().getRealInfo()
            realResponse.handleResponse { data ->
                val realInfoModel = CenterRealInfoModel()
                realInfoModel.format(data.data)
                // Rows are added only when verify is 1; otherwise the list keeps just the rows
                // built in initView.
                if (realInfoModel.verify == 1) {
                    val infoAdapter = (rvInfo?.adapter as AccountInfoAdapter)
                    infoAdapter.addData(
                        CenterCommonModel(
                            2,
                            FormatUtils.formatShowString(
                                "SDK_GLOBLE_REALNAME",
                                R.string.ds_center_real_name_text
                            ), 0,
                            realInfoModel.realname
                        )
                    )
                    // Added after the name row, so the list reads UID, optional transfer code,
                    // real name, then ID number.
                    infoAdapter.addData(
                        CenterCommonModel(
                            3,
                            FormatUtils.formatShowString(
                                "SDK_GLOBLE_REALNAMEID",
                                R.string.ds_center_real_ID_text
                            ), 0,
                            realInfoModel.idcard
                        )
                    )
                }
            }
        }
    }
}
