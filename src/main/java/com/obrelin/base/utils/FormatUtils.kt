/*
 * Supplies display helpers for the login screens: masking phone numbers and mail addresses,
 * picking localized text, resolving theme attributes to drawables and colors, rounding amounts to
 * two decimals and converting between dp, sp and pixels. Text lookups go through formatShowString,
 * which prefers the language configuration and falls back to a string resource read through
 * BaseConstance.activity. Helpers that need a context but take none use that same activity and
 * return null, -1 or an empty string when it is absent.
 */
package com.obrelin.base.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.obrelin.base.baselibrary.R
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.ThemeIsolation
import com.obrelin.base.common.getLanguageConfigInfo
import java.math.BigDecimal
import kotlin.math.roundToLong

object FormatUtils {

    /**
     * 手机号码, 隐藏中间四位
     */
    fun formatPhone(phone:String):String{
        if(TextUtils.isEmpty(phone)){
            return ""
        }
        var phone = phone
        // Only strings of 11 or more characters are masked, keeping the first three and the last
        // four: 12345678901 becomes 123****8901, and shorter input is returned unchanged.
        if(phone.length>=11){
            phone = phone.substring(0, 3)+"****"+ phone.substring(phone.length - 4)
        }
        return phone
    }

    /**
     * 邮箱, 隐藏中间部分
     */
    fun formatMail(mail:String):String{
        if(TextUtils.isEmpty(mail)){
            return ""
        }
        // Below seven characters the address is shown as is, because three leading and three
        // trailing characters would leave nothing to hide.
        if (mail.length < 7) {
            return mail
        }

        val buffer = StringBuffer()
        buffer.append(mail.substring(0, 3))

        // The star count is min(length, 20) minus 6, so the output never exceeds 20 characters: a
        // 10-character address gives 3 + 4 stars + 3, and a 30-character one gives 3 + 14 stars +
        // 3.
        val len = if (mail.length > 20) 20 else mail.length
        for (i in 0..<len-6){
            buffer.append("*")
        }
        buffer.append(mail.substring(mail.length-3))
        return buffer.toString()
    }

    /**
     * 获取多语言数据
     */
    fun formatShowString(key: String, resource:Int):String{
        val info = getLanguageConfigInfo(key)
        // A null or blank configured value falls back to the bundled resource, or to an empty
        // string when there is no activity.
        if(info.isNullOrBlank()){
            return BaseConstance.activity?.getString(resource)?:""
        }
        return info
    }

    //********************************* attr start **********************************
    fun getAttrDrawable(attrId: Int): Drawable? {
        if(BaseConstance.activity==null){
            return null
        }
        return ContextCompat.getDrawable(BaseConstance.activity!!, getAttrId(BaseConstance.activity!!, attrId))
    }

    fun getAttrId(context: Context, attrId: Int):Int{
        val outValue = TypedValue()
        // The caller's theme is tried first. A zero resourceId means the attribute resolved to a
        // plain value rather than a resource, so the theme from ThemeIsolation is tried next. If
        // neither theme defines the attribute, the method returns 0.
        if (context.theme.resolveAttribute(attrId, outValue, true)) {
            val resId: Int = outValue.resourceId
            if (resId != 0) {
                return resId
            }
        }

        val wrapped = ThemeIsolation.wrapContext(context)
        val wrappedValue = TypedValue()
        if (wrapped.theme.resolveAttribute(attrId, wrappedValue, true)) {
            return wrappedValue.resourceId
        } else {
            return 0
        }
    }

    fun getColor(attrId: Int): Int {
        if(BaseConstance.activity==null){
            return -1
        }
        return ContextCompat.getColor(BaseConstance.activity!!, getAttrId(BaseConstance.activity!!,attrId))
    }
    //********************************* attr end **********************************

    //********************************* data start ********************************
    fun setDoubleRoundTwo(amount: Double): String {
        // Scaling by 100 and rounding to the nearest whole number keeps two decimals: 1.234 gives
        // 123 and then 1.23, while 1.5 gives 150 and then the string 1.50, with no exponent even
        // for amounts of ten million or more.
        val scaled = amount * 100
        //进行取整
        val rounded = scaled.roundToLong()
        //进行还原
        var text = BigDecimal.valueOf(rounded, 2).toPlainString()
        //例 0.00-0.1 0.1-0.01
        val indexCount = text.length - text.indexOf(".")
        // A difference of 2 between the length and the dot index would mean one digit after the
        // dot, so a zero would be appended; the text above always has two.
        if (indexCount == 2) {
            text += "0"
        }
        return text
    }

    @get:JvmName("inputPhone") val inputPhone: String get() = getInputPhone()
    @get:JvmName("inputEmail") val inputEmail: String get() = getInputEmail()
    @get:JvmName("confirmString") val confirmString: String get() = getConfirmString()
    @get:JvmName("verifyCode") val verifyCode: String get() = getVerifyCode()
    @get:JvmName("nextString") val nextString: String get() = getNextString()
    @get:JvmName("dataErrorToast") val dataErrorToast: String get() = getDataErrorToast()

    /**
     * 输入信息提示
     */
    fun getInputPhone(): String {
        return formatShowString("SDK_GLOBLE_ENTERMOBILE", R.string.login_input_phone_hint_tips)
    }

    /**
     * 注册手机信息提示
     */
    fun getRegisterPhone(): String {
        return formatShowString("SDK_LOGIN_REGISTER_PHONE", R.string.login_input_phone_hint_tips)
    }


    /**
     * 输入信息提示
     */
    fun getInputEmail(): String {
        return formatShowString("SDK_GLOBLE_INPUTEMAIL", R.string.login_input_email_hint_tips)
    }

    /**
     * 确认
     */
    fun getConfirmString(): String {
        return formatShowString("SDK_GLOBLE_SURE", R.string.ds_sdk_text_confirm)
    }

    /**
     * 请求
     */
    fun getRequestString(): String {
        return formatShowString("SDK_GLOBLE_REACQUIRE", R.string.ds_sdk_text_request)
    }

    /**
     * 验证码
     */
    fun getVerifyCode(): String {
        return formatShowString("SDK_GLOBLE_SENDVERIFYCODE", R.string.login_button_verification_code)
    }

    /**
     * 下一步信息提示
     */
    fun getNextString(): String {
        return formatShowString("SDK_GLOBLE_NEXT", R.string.ds_sdk_text_next)
    }

    /**
     * 初始化错误
     */
    fun getInitErrorToast(): String {
        return formatShowString("SDK_TOAST_INIT_ERROR", R.string.ds_sdk_local_service_failed)
    }

    /**
     * 获取到数据错误
     */
    fun getDataErrorToast(): String {
        return formatShowString("SDK_TOAST_SERVICE_OAUTH_FAILED", R.string.ds_sdk_local_service_failed)
    }

    /**
     * 网路错误
     */
    fun getNetErrorToast(): String {
        return formatShowString("SDK_TOAST_SERVICE_OPERATOR_FAILED", R.string.ds_sdk_local_service_failed)
    }

    fun getLoginTypeName(loginType: Int):String{
        // Types 0 to 4 and any unknown type have no display name, while 5 to 10 map to localized
        // labels for the third-party sign-in options.
        return when(loginType){
            in 0..4 ->""
            5 -> formatShowString("SDK_LOGINHISTORY_GOOGLE", R.string.login_type_google)
            6 -> formatShowString("SDK_LOGINHISTORY_FB", R.string.login_type_fb)
            7 -> formatShowString("SDK_LOGINHISTORY_TWITTERX", R.string.login_type_twitter)
            8 -> formatShowString("SDK_LOGINHISTORY_LINE", R.string.login_type_line)
            9 -> formatShowString("SDK_LOGINHISTORY_GOOGLE_PLAY_GAMES", R.string.login_type_gp)
            10 -> formatShowString("SDK_LOGIN_NAME_WX", R.string.login_type_wx)
            else -> ""
        }
    }

    //********************************* data end **********************************
    //********************************* tools start *********************************
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    fun px2sp(context: Context, pxValue: Float): Int {
        // scaledDensity includes the user's font size setting, so sp conversions change with it
        // while dp conversions do not.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }


    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    /**
     * 根据当前context和图片的资源文件，生成图片
     */
    fun getDrawable(icon:Int): Drawable? {
        return if(BaseConstance.activity==null){
            null
        }else{
            ContextCompat.getDrawable(BaseConstance.activity!!, icon)
        }
    }
    //********************************* tools end **********************************
}
