/*
 * Shows security setting rows, with the name from name and the info from info.
 */
package com.obrelin.model.center.adapter

import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterCommonModel

class SafeAdapter(mData: MutableList<CenterCommonModel>) : LYBaseAdapter<CenterCommonModel>(R.layout.ds_center_safe_item, mData) {

    override fun bind(holder: LYBaseHolder, model: CenterCommonModel, position: Int) {
        holder.setText(R.id.ds_safe_item_name_tv, model.name)
            .setText(R.id.ds_safe_item_info_tv, model.info)
    }

    /**
     * Changes info only on the first row whose type equals type, then redraws just that row. When
     * no row matches, nothing changes.
     */
    fun updateValue(content: String, type: Int) {
        for (item in mData) {
            if (item.type == type) {
                item.info = content
                notifyItemChanged(mData.indexOf(item))
                break
            }
        }
    }
}
