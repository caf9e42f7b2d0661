/*
 * Shows account info entries as label and value pairs. The label comes from field name and the
 * value from field info of CenterCommonModel.
 */
package com.obrelin.model.center.adapter

import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterCommonModel

class AccountInfoAdapter(mData: MutableList<CenterCommonModel>) : LYBaseAdapter<CenterCommonModel>(R.layout.ds_center_account_info_item, mData) {

    override fun bind(holder: LYBaseHolder, model: CenterCommonModel, position: Int) {
        holder.setText(R.id.ds_user_info_item_name_tv, model.name)
            .setText(R.id.ds_user_info_item_info_tv, model.info)
    }
}
