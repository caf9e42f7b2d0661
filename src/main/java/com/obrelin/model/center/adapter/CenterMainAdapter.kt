/*
 * Drives the account center main screen, which mixes a header row and grid entries in one list.
 * Each row's view type is its model's type field. onCreateViewHolder picks the header layout for
 * negative values and the item layout otherwise, and bind splits on the same sign. The header
 * offers a bind action that opens the phone or mail bind dialog, or the guest bind flow. The
 * listener from setOnBindRefresh is chained into those dialogs, and setBindText rewrites the
 * header with a bound value.
 */
package com.obrelin.model.center.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.ui.BindMailDialog
import com.obrelin.model.center.ui.BindMobileDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.isPhoneConfig

class CenterMainAdapter(mData: MutableList<CenterCommonModel>) : LYBaseAdapter<CenterCommonModel>(mData) {

    private var listener: (() -> Unit)? = null

    override fun bind(holder: LYBaseHolder, model: CenterCommonModel, position: Int) {
        if (model.type >= 0) {
            holder.setText(R.id.ds_center_main_item_tv, model.name)
                .setImageResource(R.id.ds_center_main_item_iv, model.icon)
            // setGone decides the divider for even positions whose type is below 100. For example,
            // position 2 with type 5 meets the condition, while position 3 does not.
            holder.setGone(R.id.ds_center_main_vertical_line, position % 2 == 0 && model.type < 100)
        } else {
            (holder.getView(R.id.ds_center_bind_tv) as TextView?)?.let { bindTv ->
                // The "bind now" entry is shown only while nothing is bound yet
                bindTv.visibility = if (model.icon == 0 || !model.name.isNullOrEmpty()) View.GONE else View.VISIBLE
                bindTv.text = FormatUtils.formatShowString("SDK_USERCENTER_LINKNOW", R.string.ds_center_bind_new)
                bindTv.setOnClickListener {
                    onBindClick(it)
                }
                (holder.getView(R.id.ds_center_info_tv) as TextView?)?.let { info ->
                    if (bindTv.visibility == View.VISIBLE) {
                        // getDimension returns pixels, while the textSize setter takes scaled
                        // units, so the value is first converted through px2dp.
                        info.textSize = FormatUtils.px2dp(info.context, info.context.resources.getDimension(R.dimen.ds_dp_15)).toFloat()
                        info.setTextColor(info.context.resources.getColor(FormatUtils.getAttrId(info.context, R.attr.ds_sdk_second_text_tip_color)))
                        info.text = if (!isPhoneConfig()) {
                            FormatUtils.formatShowString("SDK_SAFESET_BINDEMAIL", R.string.ds_center_bind_mail_tips_text)
                        } else {
                            FormatUtils.formatShowString("SDK_GLOBLE_BINDPHONE", R.string.ds_center_bind_phone_tips_text)
                        }
                    } else {
                        info.textSize = FormatUtils.px2dp(info.context, info.context.resources.getDimension(R.dimen.ds_dp_20)).toFloat()
                        info.setTextColor(info.context.resources.getColor(FormatUtils.getAttrId(info.context, R.attr.ds_sdk_show_text_color)))
                        info.text = model.name
                    }
                }
            }
        }
    }

    fun setOnBindRefresh(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return mData[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LYBaseHolder {
        // mItemLayoutRes must be set before super.onCreateViewHolder inflates it. The constructor
        // passes no layout, so every holder depends on this step.
        mItemLayoutRes = if (viewType < 0) R.layout.ds_center_main_header else R.layout.ds_layout_center_main_item
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Guests go to the guest bind callback, and nothing happens if innerCallBack is null. Other
     * users get the phone or mail bind dialog, chosen by isPhoneConfig, with its listener invoking
     * the stored listener if one is set.
     */
    private fun onBindClick(view: View) {
        when {
            isGuest() -> ProviderConstant.innerCallBack?.showGuestBind()
            isPhoneConfig() -> BindMobileDialog.newInstance().setListener { listener?.invoke() }
            else -> BindMailDialog.show().setSuccessListener { listener?.invoke() }
        }
    }

    /**
     * Only the first row with type -1 changes: name becomes content and icon becomes -1. On rebind
     * icon is nonzero, so for non-empty content the bind button hides and info shows content in
     * the bound style.
     */
    fun setBindText(content: String) {
        for (item in mData) {
            if (item.type == -1) {
                item.name = content
                item.icon = -1
                notifyItemChanged(mData.indexOf(item))
                break
            }
        }
    }
}
