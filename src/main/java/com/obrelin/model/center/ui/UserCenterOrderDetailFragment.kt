/*
 * Shows one order's details in a dialog fragment: initView reads the raw order string from the
 * "data" argument and parses it with CenterOrderDetailsModel.format. It then fills the amount,
 * product name and paid or unpaid label, and pushes four labelled rows into the list adapter:
 * create time, finish time, pay method and trade number. The argument must be set before the
 * fragment is shown, because initView reads it only once.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.DateUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.OrderDetailAdapter
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.model.CenterOrderDetailsModel

class UserCenterOrderDetailFragment : BaseDialogFragment() {
    /**
     * Raw order payload; it stays empty when there are no arguments or the "data" key is absent.
     */
    private var orderData = ""

    override fun layoutId(): Int {
        return R.layout.ds_center_order_detail
    }

    override fun initView(view: View) {
        arguments?.let {
            orderData = it.getString("data", "")
        }

        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_orderDetail_bar)
        val rv = view.findViewById<RecyclerView>(R.id.lyCenter_orderDetail_rv)
        val orderMoney = view.findViewById<TextView>(R.id.lyCenter_orderMoney_tv)
        val orderName = view.findViewById<TextView>(R.id.lyCenter_orderName_tv)
        val orderState = view.findViewById<TextView>(R.id.lyCenter_orderState_tv)

        bar.setBackClick {
            dismiss()
        }
        bar.setCloseClick {
            // Closes every dialog tracked by DialogManager, whereas the back click dismisses only
            // this fragment.
            DialogManager.getInstance().finishAllDialog()
        }

        bar.title = FormatUtils.formatShowString("SDK_ORDERDETAIL_MYORDER", R.string.ds_center_item_order)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = OrderDetailAdapter(arrayListOf())

        val item = CenterOrderDetailsModel().apply {
            format(orderData)
        }

        // The amount is divided by 100.0, so 12345 becomes 123.45; setDoubleRoundTwo rounds it to
        // two decimals before the ¥ prefix is added.
        orderMoney.text = String.format("¥%s", FormatUtils.setDoubleRoundTwo(item.amount / 100.0))
        orderName.text = item.productName
        // Status 200 or 2 marks a paid order
        orderState.text = if (item.status == 200 || item.status == 2) {
            FormatUtils.formatShowString("SDK_ORDER_PAYSUCCESS", R.string.ds_pay_success)
        } else {
            FormatUtils.formatShowString("SDK_ORDER_PAYUNFINISHED", R.string.ds_center_order_state_fail)
        }

        val adapter = rv.adapter as OrderDetailAdapter
        // Starts from an empty list so only the four rows added below are shown.
        adapter.newData = arrayListOf()
        adapter.addData(CenterCommonModel(1, getString(R.string.ds_center_order_create_time), 0, DateUtils.formatDSTime(item.createTime)))
        // The same paid check as the state label decides this row: an unpaid order shows the
        // no-finish text and never a timestamp.
        adapter.addData(CenterCommonModel(2, getString(R.string.ds_center_order_finish_time), 0, if (item.status == 200 || item.status == 2) {
            formatTime(item.finishTime)
        } else {
            getString(R.string.ds_center_no_finish)
        }))
        adapter.addData(CenterCommonModel(3, getString(R.string.ds_center_pay_type), 0, item.payMethod))
        adapter.addData(CenterCommonModel(4, getString(R.string.ds_center_order_num), 0, item.outTradeNo))
    }

    /**
     * Returns empty text for any time below 1, so a finish time of 0 is never passed to
     * formatDSTime.
     */
    private fun formatTime(time: Long): String {
        return if (time < 1) "" else DateUtils.formatDSTime(time)
    }
}
