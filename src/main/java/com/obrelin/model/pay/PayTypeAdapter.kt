/*
 * Binds payment options into list rows and keeps the selection by type. Tapping a row marks every
 * model whose type matches it as selected and all others as not, then redraws every row so the
 * check icons follow the new state.
 */
package com.obrelin.model.pay

import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.pay.lib.R

/**
 * To create TypeAdapter
 */
class PayTypeAdapter(mData: MutableList<PayTypeModel>) :
    LYBaseAdapter<PayTypeModel>(R.layout.ds_pay_type_item, mData) {
    override fun bind(holder: LYBaseHolder, model: PayTypeModel, position: Int) {
        // Odd positions pass true to setGone for the divider and even positions pass false.
        holder.setGone(R.id.ds_pay_type_divider, position % 2 != 0)
        // Rows with type -1 pass false for the icon, name and check views, and get no content; a
        // click listener left by a recycled row is removed.
        if (model.type == -1) {
            holder.itemView.setOnClickListener(null)
            holder.setGone(R.id.ds_pay_type_icon_iv, false)
            .setGone(R.id.ds_pay_type_name_tv, false)
            .setGone(R.id.ds_pay_type_selected_iv, false)
        } else {
            // The list is changed in place and then fully refreshed, because selecting one row can
            // deselect any other.
            holder.itemView.setOnClickListener {
                mData.forEach {
                    it.isSelect = it.type == model.type
                }
                notifyDataSetChanged()
            }

            holder.setGone(R.id.ds_pay_type_icon_iv, true)
                .setImageResource(R.id.ds_pay_type_icon_iv, model.icon)
                .setGone(R.id.ds_pay_type_name_tv, true).setText(R.id.ds_pay_type_name_tv, model.name)
                .setGone(R.id.ds_pay_type_selected_iv, true)
                .setImageResource(
                    R.id.ds_pay_type_selected_iv, FormatUtils.getAttrId(
                        holder.itemView.context,
                        if (model.isSelect) R.attr.ds_sdk_box_check else R.attr.ds_sdk_box_uncheck
                    )
                )
        }
    }

}
