/*
 * Renders the login methods a user can link, one row per CenterThirdBindModel. Each row's type
 * code selects a themed icon and label. Rows already bound get a shadow overlay, a grayscale icon
 * and an already-bound label. During bind, each row records its position under its type in a map,
 * and positionOf reads that map so callers can find a login type's row without scanning the list.
 */
package com.obrelin.model.center.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterThirdBindModel
import com.obrelin.provider.common.attrId

/**
 * Both the list and its items may be null. A null item still gets a row, but it has no type, so no
 * icon or label is set and the shadow is hidden.
 */
class ThirdBindAdapter(list: MutableList<CenterThirdBindModel?>?) :
    LYBaseAdapter<CenterThirdBindModel?>(R.layout.ds_center_third_bind_item, list) {

    /**
     * Maps a type to the position where it was last bound. Each bind overwrites the entry, and a
     * type whose row has not been bound yet has no entry.
     */
    private val positions =  LinkedHashMap<Int?,Int>()

    override fun bind(holder: LYBaseHolder, data:  CenterThirdBindModel?, position: Int) {
        data?.apply {
            positions[data.type] = position
        }
        // The shadow is set both ways on every bind, so a reused holder does not keep the previous
        // row's overlay.
        holder.getView(R.id.view_shadow)?.run {
            visibility = if (data?.isBind == true) View.VISIBLE else View.GONE
        }
        // Each known type code picks an icon from a theme attribute and a localized label. A type
        // with no branch sets neither here.
        when (data?.type) {
            2 -> {
                // When attrId gives null, the image is not set.
                attrId(R.attr.ds_sdk_third_login_phone)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_PHONE", R.string.third_login_type_phone)
                }
            }

            3 -> {
                attrId(R.attr.ds_sdk_third_login_email)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_EMAIL", R.string.third_login_type_email)
                }
            }

            6 -> {
                attrId(R.attr.ds_sdk_third_login_fb)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_FACEBOOK", R.string.third_login_type_fb)
                }
            }

            5 -> {
                attrId(R.attr.ds_sdk_third_login_google)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_GOOGLE", R.string.third_login_type_google)
                }
            }

            9 -> {
                attrId(R.attr.ds_sdk_third_login_google_play)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_GOOGLE_PLAY", R.string.third_login_type_gp)
                }
            }

            13 -> {
                attrId(R.attr.ds_sdk_third_login_gamecenter)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_GAMECENTER", R.string.third_login_type_gamecenter)
                }
            }
            12 -> {
                attrId(R.attr.ds_sdk_third_login_apple)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_BIND_LOGIN_TYPE_APPLE", R.string.third_login_type_apple)
                }
            }
            7 -> {
                attrId(R.attr.ds_sdk_login_icon_x)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_LOGINHISTORY_TWITTERX", R.string.login_type_twitter)
                }
            }
            8 -> {
                attrId(R.attr.ds_sdk_third_login_line)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_LOGINHISTORY_LINE", R.string.login_type_line)
                }
            }
            10 -> {
                attrId(R.attr.ds_sdk_third_login_wx)?.apply {
                    holder.setImageResource(R.id.iv_third_login_type, this)
                }
                holder.getView(R.id.tv_third_login_type)?.apply {
                    (this as TextView).text =
                        FormatUtils.formatShowString("SDK_LOGIN_NAME_WX", R.string.login_type_wx)
                }
            }
        }
        // This runs after the type branch, so the already-bound label replaces the type label and
        // the icon that gets grayed is the one just set.
        if (data?.isBind == true) {
            holder.getView(R.id.iv_third_login_type)?.apply {
                (this as ImageView).toGray()
            }
            holder.getView(R.id.tv_third_login_type)?.apply {
                (this as TextView).text = FormatUtils.formatShowString("SDK_THIRD_ALREADY_BOUND",R.string.ds_center_already_bound)
            }
        }
    }

    /**
     * Returns null for a type that bind has not recorded.
     */
    fun positionOf(type:Int)=positions.get(type)



    /**
     * The drawable must be a BitmapDrawable; any other drawable, or none, makes the cast throw.
     */
    private fun ImageView.toGray() {
        val bitmap = (this.drawable as BitmapDrawable).bitmap
        val colorMatrixPaint = Paint()
        val colorMatrix = ColorMatrix()
        // A saturation of 0 removes all color and leaves only gray levels.
        colorMatrix.setSaturation(0F)
        colorMatrixPaint.setColorFilter(ColorMatrixColorFilter(colorMatrix))
        val grayBitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(grayBitmap)
        canvas.drawBitmap(bitmap, 0F, 0F, colorMatrixPaint)
        // Because the drawable is replaced, a later setImageResource on this holder brings back
        // the colored icon.
        this.setImageBitmap(grayBitmap)
    }
}
