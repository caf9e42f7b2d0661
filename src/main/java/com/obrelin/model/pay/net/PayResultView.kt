/*
 * Builds a full-screen payment result panel in code and reports the user's button taps through a
 * callback. The constructor lays out a fixed vertical stack: close icon, result icon, result text
 * and an empty button row. setType then fills in the icon and text. It adds either one confirm
 * button or cancel and pay-again buttons. Every tap calls payCallback with an action code and the
 * result type, so payCallback must be assigned for taps to go anywhere. setType must run after
 * construction because it finds children by position.
 */
package com.obrelin.model.pay.net

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obrelin.base.utils.FormatUtils
import com.obrelin.pay.lib.R

class PayResultView(context: Context) : LinearLayout(context) {

    /**
     * Result type sent with each callback; setType overwrites it, so a close tap before setType
     * reports 2001.
     */
    var payType = 2001

    // Called with (action code, result type): 2020 close, 2021 cancel, 2022 pay again, 2023 confirm
    var payCallback: ((status: Int, type: Int) -> Unit)? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Children stack top to bottom in the order they are added below, which setType depends
        // on.
        orientation = VERTICAL
        tag = "Pay_Result_View_Tag"
        setBackgroundResource(R.drawable.shape_common_dialog_bg_2)

        val closeView = ImageView(context)
        // A 32dp square button with 8dp padding on every side leaves 16dp for the close icon.
        val closeSize = resources.getDimensionPixelSize(R.dimen.ds_dp_32)
        val margin = resources.getDimensionPixelSize(R.dimen.ds_dp_8)
        val params = LayoutParams(closeSize, closeSize)
        params.gravity = Gravity.END
        closeView.layoutParams = params
        closeView.setPadding(margin, margin, margin, margin)
        closeView.setImageResource(
            FormatUtils.getAttrId(
                context, R.attr.ds_sdk_close
            )
        )
        closeView.setOnClickListener {
            // Reads payType at tap time, so the close button reports whatever type setType last
            // stored.
            payCallback?.invoke(2020, payType)
        }
        addView(closeView)

        // Child index 1; it starts with the failure icon, which setType replaces for a success
        // result.
        val logoView = ImageView(context)
        val logoSize = resources.getDimensionPixelSize(R.dimen.ds_dp_40)
        val logoParams = LayoutParams(logoSize, logoSize)
        logoParams.gravity = Gravity.CENTER_HORIZONTAL
        logoParams.topMargin = resources.getDimensionPixelSize(R.dimen.ds_dp_22)
        logoView.layoutParams = logoParams
        logoView.setImageResource(
            FormatUtils.getAttrId(
                context, R.attr.ds_sdk_pay_failed
            )
        )
        addView(logoView)

        // Child index 2; it has no text until setType sets the success or failure string.
        val resultTextView = TextView(context)
        val resultTextParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        resultTextParams.gravity = Gravity.CENTER_HORIZONTAL
        resultTextParams.topMargin = resources.getDimensionPixelSize(R.dimen.ds_dp_16)
        resultTextView.layoutParams = resultTextParams
        // The dimension comes back in pixels and goes through FormatUtils.px2sp because
        // TextView.setTextSize(float) takes scaled-pixel units.
        resultTextView.setTextSize(
            FormatUtils.px2sp(
                context, resources.getDimension(R.dimen.ds_sp_15)
            ).toFloat()
        )
        resultTextView.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_show_text_color))
        resultTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        addView(resultTextView)

        // Empty 36dp-high button row with 24dp side margins; it must stay the last child, because
        // setType finds it as getChildAt(childCount - 1).
        val bottomLayout = LinearLayout(context)
        val bottomLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.ds_dp_36)
        )
        bottomLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.ds_dp_23)
        bottomLayoutParams.marginStart = resources.getDimensionPixelSize(R.dimen.ds_dp_24)
        bottomLayoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.ds_dp_24)
        bottomLayout.orientation = HORIZONTAL
        bottomLayout.gravity = Gravity.CENTER_HORIZONTAL
        bottomLayout.layoutParams = bottomLayoutParams
        addView(bottomLayout)
    }

    fun setType(type: Int) {
        payType = type
        // 2000 shows the success layout, any other type the failure layout
        if (type == 2000) {
            // Index 1 is the logo and index 2 the result text only because init adds them in that
            // order after the close icon.
            val imageView = getChildAt(1) as ImageView
            imageView.setImageResource(
                FormatUtils.getAttrId(
                    context, R.attr.ds_sdk_pay_success
                )
            )
            val resultTextView = getChildAt(2) as TextView
            resultTextView.setText(R.string.ds_pay_success)
            val bottomLayout = getChildAt(childCount - 1) as LinearLayout
            val doneBtn = TextView(context)
            // The single confirm button fills the whole row width and height.
            doneBtn.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            doneBtn.setBackgroundResource(R.drawable.shape_button_main_4)
            doneBtn.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_text_color))
            doneBtn.setTextSize(
                FormatUtils.px2sp(
                    context, resources.getDimension(R.dimen.ds_sp_15)
                ).toFloat()
            )
            doneBtn.gravity = Gravity.CENTER
            doneBtn.setText(R.string.ds_sdk_text_confirm)
            doneBtn.setOnClickListener {
                // type is the setType argument captured here, equal to payType at the time the
                // button was built.
                payCallback?.invoke(2023, type)
            }
            bottomLayout.addView(doneBtn)
        } else {
            val imageView = getChildAt(1) as ImageView
            imageView.setImageResource(
                FormatUtils.getAttrId(
                    context, R.attr.ds_sdk_pay_failed
                )
            )
            val resultTextView = getChildAt(2) as TextView
            resultTextView.setText(R.string.ds_pay_failed)
            val bottomLayout = getChildAt(childCount - 1) as LinearLayout
            val cancelBtn = TextView(context)
            // Two 108dp buttons with a 32dp start margin on the second take 108 + 32 + 108 =
            // 248dp, centred in the row by its gravity.
            cancelBtn.layoutParams = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.ds_dp_108), LayoutParams.MATCH_PARENT
            )
            cancelBtn.setBackgroundResource(R.drawable.shape_null_stroke_cancel_4)
            cancelBtn.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_null_text_color))
            cancelBtn.setTextSize(
                FormatUtils.px2sp(
                    context, resources.getDimension(R.dimen.ds_sp_15)
                ).toFloat()
            )
            cancelBtn.gravity = Gravity.CENTER
            cancelBtn.setText(R.string.ds_pay_cancelPay)
            cancelBtn.setOnClickListener {
                // Cancel and pay again differ only in action code, 2021 versus 2022, and both
                // carry the failure type.
                payCallback?.invoke(2021, type)
            }
            bottomLayout.addView(cancelBtn)

            val rePayBtn = TextView(context)
            val rePayBtnParams = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.ds_dp_108), LayoutParams.MATCH_PARENT
            )
            rePayBtnParams.marginStart = resources.getDimensionPixelSize(R.dimen.ds_dp_32)
            rePayBtn.layoutParams = rePayBtnParams
            rePayBtn.setBackgroundResource(R.drawable.shape_button_main_4)
            rePayBtn.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_text_color))
            rePayBtn.setTextSize(
                FormatUtils.px2sp(
                    context, resources.getDimension(R.dimen.ds_sp_15)
                ).toFloat()
            )
            rePayBtn.gravity = Gravity.CENTER
            rePayBtn.setText(R.string.ds_pay_rePay)
            rePayBtn.setOnClickListener {
                payCallback?.invoke(2022, type)
            }
            bottomLayout.addView(rePayBtn)
        }

    }

}
