/*
 * Shows the outcome of a payment in a themed dialog. Result code 2000 counts as success and shows
 * only a confirm button; any other code counts as failure and shows cancel and re-pay buttons.
 * Close, cancel and confirm dismiss the dialog and then pass the original result code to the
 * listener if one is set, while re-pay only dismisses, so the listener is not told.
 */
package com.obrelin.model.pay

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obrelin.base.common.ThemeIsolation
import com.obrelin.base.utils.FormatUtils
import com.obrelin.pay.lib.R

class PayResultDialog(context: Context, private var resultCode: Int) :
    Dialog(ThemeIsolation.wrapContext(context), R.style.LY_SDK_Dialog_Theme) {

    /**
     * Optional; when it is unset, the buttons still dismiss the dialog but nothing is notified.
     */
    private var listener: ((Int) -> Unit)? = null

    fun setOnResultListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before bindViews looks up its views, or the lookups find nothing.
        setContentView(R.layout.ds_pay_result_dialog)

        bindViews()
    }

    private fun bindViews() {

        val lyPayResultConfirmTv = findViewById<TextView>(R.id.lyPayResult_confirm_tv)
        val lyPayResultStatusIv = findViewById<ImageView>(R.id.lyPayResult_status_iv)
        val lyPayResultStatusTv = findViewById<TextView>(R.id.lyPayResult_status_tv)

        val lyPayResultCancelTv = findViewById<TextView>(R.id.lyPayResult_cancel_tv)
        val lyPayResultReTv = findViewById<TextView>(R.id.lyPayResult_rePay_tv)

        lyPayResultConfirmTv.text = FormatUtils.getConfirmString()

        // 2000: payment succeeded
        if (resultCode == 2000) {
            lyPayResultStatusIv.setImageResource(
                FormatUtils.getAttrId(context, R.attr.ds_sdk_pay_success)
            )
            lyPayResultStatusTv.setText(R.string.ds_pay_success)
            lyPayResultCancelTv.visibility = View.GONE
            lyPayResultReTv.visibility = View.GONE
            lyPayResultConfirmTv.visibility = View.VISIBLE
        } else {
            lyPayResultStatusIv.setImageResource(
                FormatUtils.getAttrId(context, R.attr.ds_sdk_pay_failed)
            )
            lyPayResultStatusTv.setText(R.string.ds_pay_failed)
            lyPayResultCancelTv.visibility = View.VISIBLE
            lyPayResultReTv.visibility = View.VISIBLE
            lyPayResultConfirmTv.visibility = View.GONE
        }

        findViewById<ImageView>(R.id.lyPayResult_close_iv).setOnClickListener {
            dismissAndNotify()
        }

        lyPayResultReTv.setOnClickListener {
            // Dismisses without invoking the listener, unlike the close, cancel and confirm
            // buttons.
            dismiss()
        }

        lyPayResultCancelTv.setOnClickListener {
            dismissAndNotify()
        }

        lyPayResultConfirmTv.setOnClickListener {
            dismissAndNotify()
        }
    }

    private fun dismissAndNotify() {
        dismiss()
        // Runs after dismiss and always passes the code given at construction.
        listener?.invoke(resultCode)
    }
}
