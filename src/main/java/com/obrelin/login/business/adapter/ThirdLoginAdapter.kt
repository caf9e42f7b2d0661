/*
 * Binds one third-party login option row per ThirdLoginData. The entry's type picks an icon
 * attribute and a localized label. Each handled type sets both the image and the text of the same
 * two views. Null data and types outside 1, 2, 5 to 10 change nothing, so the row keeps whatever
 * it showed before.
 */
package com.obrelin.login.business.adapter

import android.widget.TextView

import com.obrelin.base.bean.ThirdLoginData
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R
import com.obrelin.provider.common.attrId

class ThirdLoginAdapter(data: MutableList<ThirdLoginData>?) :
    LYBaseAdapter<ThirdLoginData>(R.layout.login_third_login_adapter, data) {

    override fun bind(holder: LYBaseHolder, data: ThirdLoginData?, position: Int) {

        // Codes 5, 6, 9 and 10 use the same icons as the history adapter's mapping: Google,
        // Facebook, Google Play and WeChat. Codes 1 and 2 mean email and phone here, while in the
        // history list they display a username.
        when (data?.type) {

            // If attrId yields null, the icon is not set, but the label below is still written.
            1 -> {
                attrId(R.attr.ds_sdk_third_login_email)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_EMAIL", R.string.third_login_type_email))
            }

            2 -> {
                attrId(R.attr.ds_sdk_third_login_phone)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_PHONE", R.string.third_login_type_phone))
            }

            10 -> {
                attrId(R.attr.ds_sdk_third_login_wx)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_LOGIN_NAME_WX", R.string.login_type_wx))
            }

            // Code 9 uses the Google Play icon and label, which is separate from code 5, plain
            // Google.
            9 -> {
                attrId(R.attr.ds_sdk_third_login_google_play)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_GOOGLE_PLAY", R.string.third_login_type_gp))
            }

            6 -> {
                attrId(R.attr.ds_sdk_third_login_fb)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_FACEBOOK", R.string.third_login_type_fb))
            }

            7 -> {
                attrId(R.attr.ds_sdk_login_icon_x)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_LOGINHISTORY_TWITTERX", R.string.login_type_twitter))
            }

            8 -> {
                attrId(R.attr.ds_sdk_third_login_line)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_LOGINHISTORY_LINE", R.string.login_type_line))
            }

            5 -> {
                attrId(R.attr.ds_sdk_third_login_google)?.let {
                    holder.setImageResource(R.id.iv_third_login_type, it)
                }

                holder.getView<TextView>(R.id.tv_third_login_type)
                    ?.setText(FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_GOOGLE", R.string.third_login_type_google))
            }
        }
    }
}
