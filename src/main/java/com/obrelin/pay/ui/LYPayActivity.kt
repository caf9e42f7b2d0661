/*
 * The pay screen DSPayManager opens with the pay Bundle as extras (amount, app_order_id,
 * product_id, product_name, app_username, app_uid, notify_uri). It shows the product and amount
 * and the pay types the server offers; pay creates the order (verification_mode "nppa", channel =
 * the chosen type) and hands its pay_info to that type's app, then waits in PayLifeCycleManager
 * for the answer and shows it in a PayResultView. The outcome goes to the SDK callback: paySuccess,
 * payFail(code, msg), or payCancel when the screen is closed before a result.
 */
package com.obrelin.pay.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.ThemeIsolation
import com.obrelin.base.common.lyLaunch
import com.obrelin.model.pay.PayLifeCycleManager
import com.obrelin.model.pay.PayTypeAdapter
import com.obrelin.model.pay.PayTypeModel
import com.obrelin.model.pay.net.PayApiRepository
import com.obrelin.model.pay.net.PayResultView
import com.obrelin.model.pay.net.payDecomposition
import com.obrelin.pay.lib.R
import com.obrelin.provider.common.call.CallBack
import com.obrelin.wx.WXPayActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.json.JSONArray
import org.json.JSONObject

class LYPayActivity : Activity(), CoroutineScope by BaseCoroutineScope() {

    companion object {
        /** Pay type of WeChat Pay in the server's list. */
        const val TYPE_WX = 1

        /** Result type of a pay the pay app did not complete (PayResultView's failure type). */
        const val RESULT_FAILED = 2001
    }

    private val payTypes = arrayListOf<PayTypeModel>()
    private lateinit var adapter: PayTypeAdapter
    private lateinit var root: FrameLayout
    private lateinit var panel: View
    private lateinit var payButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = ThemeIsolation.wrapInflater(layoutInflater)!!.inflate(R.layout.ds_pay_activity, null) as FrameLayout
        setContentView(root)
        panel = root.findViewById(R.id.ds_pay_panel)
        payButton = root.findViewById(R.id.ds_pay_confirm_tv)
        root.findViewById<TextView>(R.id.ds_pay_product_tv).text = intent.getStringExtra("product_name")
        root.findViewById<TextView>(R.id.ds_pay_amount_tv).text =
            getString(R.string.ds_pay_amount, intent.getIntExtra("amount", 0))
        root.findViewById<View>(R.id.ds_pay_close_iv).setOnClickListener { cancelPay() }

        adapter = PayTypeAdapter(payTypes)
        val typeList = root.findViewById<RecyclerView>(R.id.ds_pay_type_rv)
        typeList.layoutManager = GridLayoutManager(this, 2)
        typeList.adapter = adapter
        payButton.isEnabled = false
        payButton.setOnClickListener { pay() }
        loadPayTypes()
    }

    private fun loadPayTypes() {
        lyLaunch(Dispatchers.Main) {
            payDecomposition(PayApiRepository.instance.payTypes(BaseConstance.sid), onResult = { code ->
                if (code != 2010) report(false, code)
            }) { data ->
                val list = JSONArray(data)
                for (i in 0 until list.length()) {
                    val item = list.getJSONObject(i)
                    // Only types this client can hand a pay to are shown.
                    if (item.optInt("type") == TYPE_WX) {
                        payTypes.add(PayTypeModel(TYPE_WX, item.optString("name"), R.drawable.ds_pay_type_wx))
                    }
                }
                payTypes.firstOrNull()?.isSelect = true
                // The list is a two-column grid; a blank row fills an odd count.
                if (payTypes.size % 2 != 0) payTypes.add(PayTypeModel(-1))
                adapter.notifyDataSetChanged()
                payButton.isEnabled = payTypes.any { it.isSelect }
            }
        }
    }

    private fun pay() {
        val type = payTypes.firstOrNull { it.isSelect } ?: return
        payButton.isEnabled = false
        lyLaunch(Dispatchers.Main) {
            val res = PayApiRepository.instance.createOrder(
                BaseConstance.sid,
                intent.getIntExtra("amount", 0),
                intent.getStringExtra("app_order_id") ?: "",
                intent.getStringExtra("app_uid") ?: "",
                intent.getStringExtra("product_id") ?: "",
                intent.getStringExtra("product_name") ?: "",
                intent.getStringExtra("app_username") ?: "",
                intent.getStringExtra("notify_uri") ?: "",
                channel = type.type.toString(),
            )
            payDecomposition(res, onResult = { code ->
                payButton.isEnabled = true
                if (code != 2010) showResult(code)
            }) { data ->
                val order = OrderModel()
                order.formatJson(data)
                if (type.type == TYPE_WX) wxPay(order)
            }
        }
    }

    /** Hands the order to WeChat through the OpenSDK; WXPayActivity brings the answer back. */
    private fun wxPay(order: OrderModel) {
        val info = runCatching { JSONObject(order.pay_info) }.getOrElse { JSONObject() }
        val req = PayReq()
        req.appId = info.optString("appid")
        req.partnerId = info.optString("partnerid")
        req.prepayId = info.optString("prepayid")
        req.packageValue = info.optString("package")
        req.nonceStr = info.optString("noncestr")
        req.timeStamp = info.optString("timestamp")
        req.sign = info.optString("sign")
        WXPayActivity.appId = req.appId
        PayLifeCycleManager.instance.register { code, _, _ ->
            showResult(if (code == 0) 2000 else RESULT_FAILED)
        }
        PayLifeCycleManager.instance.markWaiting()
        val api = WXAPIFactory.createWXAPI(this, req.appId, false)
        api.registerApp(req.appId)
        // False when WeChat is missing or the request is incomplete: no answer will come.
        if (!api.sendReq(req)) {
            PayLifeCycleManager.instance.complete(-1, "", 0)
        }
    }

    /** Replaces the pay panel with the result: 2000 paid, any other code failed. */
    private fun showResult(type: Int) {
        root.findViewWithTag<View>("Pay_Result_View_Tag")?.let { root.removeView(it) }
        val resultView = PayResultView(ThemeIsolation.wrapContext(this))
        resultView.layoutParams = FrameLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.ds_pay_panel_width), ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.Gravity.CENTER
        )
        resultView.setType(type)
        resultView.payCallback = { status, resultType ->
            if (status == 2022) {
                // Pay again: back to the pay panel.
                root.removeView(resultView)
                panel.visibility = View.VISIBLE
            } else {
                report(resultType == 2000, resultType)
            }
        }
        panel.visibility = View.GONE
        root.addView(resultView)
    }

    private fun report(success: Boolean, code: Int) {
        if (success) {
            CallBack.sdkCallback?.paySuccess(code)
        } else {
            CallBack.sdkCallback?.payFail(code, "")
        }
        finish()
    }

    /** Closing the screen before a result cancels the pay. */
    private fun cancelPay() {
        CallBack.sdkCallback?.payCancel()
        finish()
    }

    override fun onBackPressed() {
        cancelPay()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
