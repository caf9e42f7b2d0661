/*
 * Binds one logged-in device per row: its name, system version, a tag for the current device, and
 * a line combining last location with last active time. Visibility of the tag depends on whether
 * the row's deviceId equals the IMEI from LYSDKUtils.
 */
package com.obrelin.model.center.adapter

import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.DateUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterDeviceModel

class CenterDeviceAdapter(mData: MutableList<CenterDeviceModel> = mutableListOf()) : LYBaseAdapter<CenterDeviceModel>(R.layout.ds_center_device_item, mData) {

    override fun bind(holder: LYBaseHolder, model: CenterDeviceModel, position: Int) {
        holder.setText(R.id.lyCenter_deviceItemName_tv, model.deviceName)
            .setText(R.id.lyCenter_deviceItemVer_tv, model.sysVersion)
            .setGone(R.id.lyCenter_deviceItemTag_tv, LYSDKUtils.getDeviceId() == model.deviceId)
            .setText(R.id.lyCenter_deviceItemTag_tv, FormatUtils.formatShowString("SDK_DEVICE_THISDEVICE", R.string.ds_center_device_this))
            .setText(R.id.lyCenter_deviceItemInfo_tv, String.format(holder.itemView.context.getString(R.string.ds_center_device_time_format), if (model.lastLocation.isEmpty()) "" else "${model.lastLocation}  ", DateUtils.formatDSTime(model.lastActiveTime)))
    }
}
