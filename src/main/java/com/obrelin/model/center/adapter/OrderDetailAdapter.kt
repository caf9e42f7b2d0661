/*
 * Renders order detail rows as label and value pairs, with the label from field name and the
 * value from field info. It keeps no state beyond the base adapter's list.
 */
package com.obrelin.model.center.adapter

import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterCommonModel

class OrderDetailAdapter(mData: MutableList<CenterCommonModel>) : LYBaseAdapter<CenterCommonModel>(R.layout.ds_center_order_detail_item, mData) {

    override fun bind(holder: LYBaseHolder, model: CenterCommonModel, position: Int) {
        holder.setText(R.id.lyCenter_orderDetailItemName_tv, model.name)
            .setText(R.id.lyCenter_orderDetailItemInfo_tv, model.info)
    }
}
