/*
 * Lists the user's orders in a dialog fragment and opens a detail dialog for the tapped one.
 * initView sets up the bar and an empty adapter, then starts a coroutine that fetches the order
 * list and replaces the adapter data. Tapping an item with a non-blank outTradeNo calls
 * loadOrderDetail, which shows a loading dialog and fetches that order's detail. The raw data
 * string is then handed to UserCenterOrderDetailFragment under the "data" key, which is the key
 * that fragment reads. The empty-state layout stays visible until a non-empty list arrives.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.OrderAdapter
import com.obrelin.model.center.model.CenterOrderModel
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import kotlinx.coroutines.Dispatchers

class UserCenterOrderFragment : BaseDialogFragment() {
    override fun layoutId(): Int {
        return R.layout.ds_center_order
    }

    override fun initView(view: View) {
        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_order_bar)
        val rv = view.findViewById<RecyclerView>(R.id.lyCenter_order_rv)
        val emptyLayout = view.findViewById<LinearLayout>(R.id.lyCenter_orderDefault_ll)

        bar.setBackClick {
            dismiss()
        }
        bar.setCloseClick {
            DialogManager.getInstance().finishAllDialog()
        }

        bar.title = FormatUtils.formatShowString("SDK_ORDERDETAIL_MYORDER", R.string.ds_center_item_order)
        rv.layoutManager = LinearLayoutManager(activity)
        val adapter = OrderAdapter(arrayListOf()).apply {
            // An order with a blank trade number is ignored, so no detail request is sent.
            setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<CenterOrderModel> {
                override fun onItemClick(holder: LYBaseHolder?, position: Int, item: CenterOrderModel) {
                    item.run {
                        if (outTradeNo.isNotBlank()) {
                            loadOrderDetail(outTradeNo)
                        }
                    }
                }
            })
        }
        rv.adapter = adapter

        // Dispatchers.Main lets the success block change the layout visibility and adapter data
        // directly.
        lyLaunch(context = Dispatchers.Main) {
            handleResponse(
                response = CenterRepository.getInstance().getOrderList()
            ) {
                // An empty result still reaches the adapter, so the default layout stays shown
                // over an empty list.
                val list = CenterOrderModel.getList(it.data)
                // Hide the empty-state layout once there are orders
                if (list.isNotEmpty()) {
                    emptyLayout.visibility = View.GONE
                }
                (rv.adapter as OrderAdapter).newData = list
            }
        }
    }

    private fun loadOrderDetail(orderNo: String) {
        // The loading dialog opens before the request starts; codeCallback cancels it once the
        // request ends.
        UiUtils.getDialog().show()
        lyLaunch(Dispatchers.Main) {
            handleResponse(
                response = CenterRepository.getInstance().getOrderDetail(orderNo),
                codeCallback = {
                    UiUtils.getDialog().cancel()
                }
            ) {
                // A blank payload shows a data-error toast instead of opening a detail dialog with
                // nothing to parse.
                if (it.data.isBlank()) {
                    ToastUtils.showShort(FormatUtils.getDataErrorToast())
                } else {
                    UserCenterOrderDetailFragment().apply {
                        // The "data" key must match the one UserCenterOrderDetailFragment.initView
                        // reads, or that fragment parses an empty string.
                        arguments = bundleOf(
                            "data" to it.data
                        )
                    }.show(fragmentManager, "javaClass")
                }
            }
        }
    }
}
