/*
 * Lists orders with creation time, product name, amount and a paid or unfinished state label.
 */
package com.obrelin.model.center.adapter

import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.DateUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterOrderModel

class OrderAdapter(mData: MutableList<CenterOrderModel>) : LYBaseAdapter<CenterOrderModel>(R.layout.ds_center_order_item, mData) {

    override fun bind(holder: LYBaseHolder, model: CenterOrderModel, position: Int) {
        holder.setText(R.id.lyCenter_orderItemTime_tv, DateUtils.formatDSOrderListTime(model.createTime))
            .setText(R.id.lyCenter_orderItemName_tv, model.productName)
            .setText(R.id.lyCenter_orderItemMoney_tv, String.format("¥%s", FormatUtils.setDoubleRoundTwo(model.amount / 100.0)))
            .setText(R.id.lyCenter_orderItemState_tv, if (model.status == 200 || model.status == 2) FormatUtils.formatShowString("SDK_ORDER_PAYSUCCESS", R.string.ds_pay_success) else FormatUtils.formatShowString("SDK_ORDER_PAYUNFINISHED", R.string.ds_center_order_state_fail))
    }
}
