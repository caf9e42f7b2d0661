/*
 * Shows a dialog with the devices returned by the server in a list, plus the SDK version under it.
 * initView finds the bar, list and version label, sets back to dismiss only this dialog and close
 * to finish every dialog through DialogManager, then fetches devices in a coroutine and fills the
 * adapter.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.CenterDeviceAdapter
import com.obrelin.model.center.model.CenterDeviceModel
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import kotlinx.coroutines.Dispatchers

/**
 * [DeviceDialog] lists the logged-in devices and shows the SDK version
 */
class DeviceDialog : BaseDialogFragment() {
    override fun layoutId(): Int = R.layout.ds_center_device

    override fun initView(root: View) {
        val bar = root.findViewById<LyAppBar>(R.id.lyCenter_device_bar)
        val recyclerView = root.findViewById<RecyclerView>(R.id.lyCenter_device_rv)
        val version = root.findViewById<TextView>(R.id.lyCenter_deviceVersion_tv)

        bar.setBackClick(::onBackClick)
        bar.setCloseClick(::closeAllDialogs)

        bar.setTitle(
            FormatUtils.formatShowString(
                "SDK_DEVICE_DEVICES",
                R.string.ds_center_login_device
            )
        )

        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The success callback below casts the adapter back to CenterDeviceAdapter, so
        // changing the adapter type here would break that cast.
        recyclerView.adapter = CenterDeviceAdapter()

        // Joins the localized prefix, a colon and BaseConstance.SDK_VERSION with no space, as in
        // "Version:" followed by the version.
        version.text = String.format(
            "%s%s",
            FormatUtils.formatShowString("SDK_DEVICE_SDKVERSION", R.string.ds_center_version_tips)
                .plus(":"),
            BaseConstance.SDK_VERSION
        )

        // Runs on the main dispatcher so the callback can update the adapter directly; only
        // onSuccess is passed, so nothing here reacts to a failed fetch.
        lyLaunch(Dispatchers.Main) {
            val response = CenterRepository.getInstance().fetchDevices()
            response.handleResponse(onSuccess = {
                (recyclerView.adapter as CenterDeviceAdapter).setNewData(
                    CenterDeviceModel.getList(
                        it.data
                    )
                )
            })
        }
    }

    /**
     * The unused View parameter is needed to match the click-callback shape that setBackClick
     * takes by reference.
     */
    private fun onBackClick(view: View) {
        dismiss()
    }

    private fun closeAllDialogs(view: View) {
        DialogManager.getInstance().finishAllDialog()
    }
}
