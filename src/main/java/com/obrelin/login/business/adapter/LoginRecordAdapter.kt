/*
 * Binds one login-history row per LoginHistoryData, showing a name, a last-login line, a type icon
 * and a delete control. Position 0 is handled differently from every other row: it gets the
 * rotated dismiss icon, a narrower name limit and no delete button. Every other row's delete
 * button opens a confirmation dialog through the companion's showDeleteDialog, which passes
 * position, adapter and data to DeleteRightListener.
 */
package com.obrelin.login.business.adapter

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.toBitmap

import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.LYCommonDialog
import com.obrelin.base.config.LanguageType
import com.obrelin.base.utils.DateUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R
import com.obrelin.provider.common.attrId
import com.obrelin.provider.common.getSdkString

/**
 * 最近登录adapter
 */
class LoginRecordAdapter(data: MutableList<LoginHistoryData>?) :
    LYBaseAdapter<LoginHistoryData>(R.layout.login_record_adapter, data) {


    /**
     * Data may be null: the name then becomes null, the time falls back to the current time, and
     * the icon falls to the account default.
     */
    override fun bind(holder: LYBaseHolder, data: LoginHistoryData?, position: Int) {

        // 类型 0~4 显示用户名，其余显示登录方式名称
        val name = when (data?.type) {
            // Types 0 to 4 show the stored username. Any other type shows a name looked up by
            // type, so type 7 shows FormatUtils.getLoginTypeName(7).
            0,
            1,
            2,
            3,
            4 -> data.username

            else -> data?.let { FormatUtils.getLoginTypeName(data.type) }
        }

        // The last-login text joins the localized prefix and the formatted time with one space,
        // giving "<prefix> <time>".
        holder.setText(R.id.tv_record_phone_username, name)
            .setGone(R.id.tv_record_phone_zuijin, position == 0)
            .setText(
                R.id.tv_record_phone_lastlogintime,
                String.format(
                    "%s %s",
                    FormatUtils.formatShowString("SDK_LOGINHISTORY_LASTLOGIN", R.string.login_recentds_time),
                    DateUtils.formatDSTime(data?.time ?: System.currentTimeMillis())
                )
            )

        holder.getView<ImageView>(R.id.iv_phone_record_dismiss)
            ?.apply {
                // Makes a copy of the layout's icon (login_ui_back) as a bitmap over its full width
                // and height, rotated 180 degrees with filtering on, and sets that copy on the view;
                // a recycled row is rotated from the same icon again, never from its own copy.
                val matrix = Matrix()
                matrix.postRotate(180f)
                val drawable = context.getDrawable(R.drawable.login_ui_back)!!
                setImageBitmap(
                    Bitmap.createBitmap(
                        drawable.toBitmap(),
                        0,
                        0,
                        drawable.toBitmap().width,
                        drawable.toBitmap().height,
                        matrix,
                        true
                    )
                )

                // Only the first row shows this icon.
                visibility = if (position == 0) View.VISIBLE else View.GONE
            }

        //按语言和位置限制用户名长度
        holder.getView<TextView>(R.id.tv_record_phone_username)?.apply {

            // Caps the name width in ems. In English the first row gets 7; in other languages it
            // gets 8. All later rows get 11.
            maxEms = when (BaseConstance.currentLanguage) {

                LanguageType.ENGLISH -> {
                    if (position == 0) 7 else 11
                }
                else -> {
                    if (position == 0) 8 else 11
                }
            }
        }

        //记录登录类型icon
        when (data?.type) {

            // Each type picks an icon attribute; types 1 to 4 and unknown types use the account
            // icon. If attrId yields null, the let is skipped and the image is left as it was.
            0 ->
                attrId(R.attr.ds_sdk_login_icon_phone)
            5 ->
                attrId(R.attr.ds_sdk_login_icon_google)
            6 ->
                attrId(R.attr.ds_sdk_login_icon_fb)
            7 ->
                attrId(R.attr.ds_sdk_login_icon_x)
            8 ->
                attrId(R.attr.ds_sdk_login_icon_line)
            9 ->
                attrId(R.attr.ds_sdk_login_icon_gp)
            10 ->
                attrId(R.attr.ds_sdk_login_icon_wx)

            else ->
                attrId(R.attr.ds_sdk_login_icon_account)
        }?.let {
            holder.setImageResource(R.id.iv_phone_record_type, it)
        }

        // The text is set only if the view is still visible after the setGone call in the chain
        // above.
        holder.getView<TextView>(R.id.tv_record_phone_zuijin)
            ?.apply {
                if (visibility == View.VISIBLE) {
                    text = FormatUtils.formatShowString("SDK_LOGINHISTORY_RECENTLY", R.string.login_text_recently)
                }
            }

        //首项隐藏删除按钮
        holder.getView<View>(R.id.iv_phone_record_delete)?.visibility = if (position == 0) View.GONE else View.VISIBLE
        // The listener captures this bind's position and data along with this adapter, and these
        // are what the dialog receives.
        holder.getView<View>(R.id.iv_phone_record_delete)
            ?.setOnClickListener { showDeleteDialog(position, this, data, it) }
    }

    companion object {
        /**
         * If BaseConstance.activity is null, the method returns and no dialog is shown.
         */
        private fun showDeleteDialog(position: Int, adapter: LoginRecordAdapter, data: LoginHistoryData?, view: View) {
            val act = BaseConstance.activity ?: return
            val content = getSdkString(R.string.ds_sdk_record_delete_tips)
            val cancel = FormatUtils.formatShowString("SDK_GLOBLE_CANCEL", R.string.ds_sdk_text_cancel)
            val confirm = FormatUtils.formatShowString(
                "SDK_LOGINHISTORY_CONFIRMDELECTION",
                R.string.ds_sdk_record_delete_button_comfirm
            )

            // The dialog gets the tip text, the cancel label and the confirm label. Only the right
            // button gets a listener, and DeleteRightListener receives the position, adapter and
            // data.
            LYCommonDialog.showDialog(
                act,
                content, cancel, confirm
            )
                .addRightListener(
                    DeleteRightListener(
                        position,
                        adapter,
                        data
                    )
                )

        }
    }
}
