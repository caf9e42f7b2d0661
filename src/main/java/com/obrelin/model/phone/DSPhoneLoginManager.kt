/*
 * Drives one-tap phone-number login through PhoneNumberAuthHelper and reports each outcome as an
 * integer code. init creates the helper once for the current activity, registers the
 * server-supplied key and starts an asynchronous environment check: a success preloads the page,
 * and a failure turns the feature off. Callers ask isNotUseLogin whether to fall back to other
 * login flows, then call showLogin. showLogin guards against re-entry, rebuilds the page layout
 * and UI config only when the theme or the history preference has changed, and then requests a
 * token. Every result goes through tokenOp, which closes the page, detaches the listener, keeps
 * the token for getAliToken and invokes the caller's callback or the global SDK callback.
 */
package com.obrelin.model.phone

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.ThemeIsolation
import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.call.DSPhoneLoginCallBack
import com.obrelin.provider.common.isHaveHistoryRecord
import com.obrelin.resource.ServerConfig
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

/**
 * Used as the lazy singleton below, so its flags and the helper persist across every login attempt
 * in the process.
 */
class DSPhoneLoginManager : DSPhoneLoginCallBack {
    /**
     * Set only when tokenOp receives code 600001, which the code treats as the authorization page
     * having been pulled up.
     */
    private var isAuthPage: Boolean = false
    /**
     * Set by showLogin; cleared by every tokenOp result, by the back and close buttons and by a
     * failed listener setup, each of which lets the next showLogin through.
     */
    private var isShowing: Boolean = false// 是否正在展示准备展示一键登录

    /**
     * Cleared by any failure from init's environment check and never set back in this class; once
     * false, isNotUseLogin always returns true.
     */
    internal var supportOneKeyLogin: Boolean = true
    /**
     * Holds the token from the last success result in tokenOp, and stays null until one arrives.
     */
    var token: String? = null

    /**
     * 一键登录 SDK 核心助手
     */
    private var phoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    // 是否初始化
    private var isInit = false

    // 是否设置 UI
    private var isSetUI = false

    // 当前授权页使用的主题
    var theme: Int = -1

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses still share one
         * manager.
         */
        val instance: DSPhoneLoginManager by lazy{
            DSPhoneLoginManager()
        }
    }


    /**
     * Picks the dark or white theme resource from ServerConfig by BaseConstance.themeType, and
     * applies it only when it differs from BaseConstance.theme, so repeated calls do not re-theme
     * the activity; without an activity nothing happens.
     */
    private fun alignHostTheme() {
        val activity = BaseConstance.activity ?: return
        val theme = if (BaseConstance.themeType == ThemeType.Dark) {
            ServerConfig.themeDark
        } else {
            ServerConfig.themeWhite
        }
        if (BaseConstance.theme != theme) {
            BaseConstance.theme = theme
            activity.setTheme(theme)
        }
    }

    /**
     * 显示授权页
     */
    private fun displayAuthorizationPage(callBack: (Int, String) -> Unit) {
        // Everything runs on the UI thread. The loading dialog shown here is cancelled by
        // whichever listener callback fires first.
        BaseConstance.activity?.let { activity ->
            activity.runOnUiThread {
                UiUtils.getDialog().show()
                try {
                    // Replaces init's listener, so environment-check results no longer reach
                    // init's handler. Success and failure both go to tokenOp because the result
                    // code, not the callback, decides the outcome.
                    phoneNumberAuthHelper?.setAuthListener(object : TokenResultListener {
                        override fun onTokenSuccess(s: String?) {
                            UiUtils.getDialog().cancel()
                            val res = TokenRet.fromJson(s)
                            tokenOp(res, callBack)
                        }

                        override fun onTokenFailed(s: String?) {
                            UiUtils.getDialog().cancel()
                            val res = TokenRet.fromJson(s)
                            tokenOp(res, callBack)
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    UiUtils.getDialog().cancel()
                    // When registering the listener throws, the caller still gets 1308 and the
                    // page is torn down.
                    callBack.invoke(ProviderConstant.PHONE_LOGIN_OTHER_LOGIN, "")
                    isShowing = false
                    phoneNumberAuthHelper?.quitLoginPage()
                    phoneNumberAuthHelper?.setAuthListener(null)
                }
                // Passes 4000 as the timeout. Results arrive later at the listener, possibly more
                // than once: first a page-shown code, then the code for the user's action.
                phoneNumberAuthHelper?.getLoginToken(activity, 4000)
            }
        }
    }

    /**
     * 设备是否可以使用一键登录
     */
    private fun isDeviceCanUse(): Boolean {
        // Exact string comparison: only a CPU value equal to "x86" is rejected, so "x86_64" or
        // "arm64-v8a" count as usable.
        return "x86" != LYSDKUtils.getDeviceCPU()
    }

    /**
     * 处理授权页返回的结果
     *
     * @param res            token 返回结果
     */
    internal fun tokenOp(res: TokenRet, callBack: (Int, String) -> Unit) {
        // Cleared for every code, including 600001 and 700002, after which the page stays open.
        isShowing = false
        when (res.code) {
            "600001" -> {
                // The listener stays attached here, so the user's later action on the page is
                // still delivered to tokenOp.
                isAuthPage = true
                //拉起授权页，手机号登录+其他登录曝光
                DialogManager.getInstance().finishAllDialog()
            }

            "700000" -> {
                //点击授权页返回按钮
                phoneNumberAuthHelper?.quitLoginPage()
                phoneNumberAuthHelper?.setAuthListener(null)
                // The back path reports through the global SDK callback with loginFail(1002), and
                // the caller's callback is never invoked.
                CallBack.getSdkCallback()?.loginFail(ProviderConstant.LOGIN_FAILED_CANCEL, "")
            }

            "700001" -> {
                //切换到其他登录方式
                phoneNumberAuthHelper?.quitLoginPage()
                phoneNumberAuthHelper?.setAuthListener(null)
                // Code 1308 goes to the caller's callback here, as it does on failures, letting
                // the caller move on to another login method.
                callBack.invoke(ProviderConstant.PHONE_LOGIN_OTHER_LOGIN, "")
            }

            // 700008 only agrees on the privacy pop-up; the token follows as 600000
            "700002", "700008" -> {
                // 不做处理
            }

            "600000" -> {
                phoneNumberAuthHelper?.setAuthListener(null)
                // The token is stored before the callback runs, so getAliToken already returns it
                // inside callBack.
                token = res.token
                phoneNumberAuthHelper?.hideLoginLoading()
                phoneNumberAuthHelper?.quitLoginPage()
                phoneNumberAuthHelper?.setAuthListener(null)
                // Login data is reported before the caller gets 1303 with the token.
                GamerCenterUtils.reportLoginData(0)
                callBack.invoke(ProviderConstant.PHONE_LOGIN_TOKEN_LOGIN, res.token)
            }

            else -> {
                // Any other code shows the SDK's message when it is non-empty, closes the page and
                // returns 1308.
                if (!TextUtils.isEmpty(res.msg)) {
                    ToastUtils.showShort(res.msg)
                }
                phoneNumberAuthHelper?.setAuthListener(null)
                phoneNumberAuthHelper?.quitLoginPage()
                callBack.invoke(ProviderConstant.PHONE_LOGIN_OTHER_LOGIN, "")
            }
        }
    }

    override fun getAliToken(): String {
        // Returns an empty string before any successful token and keeps the last token after later
        // failures.
        return token ?: ""
    }

    override fun init() {
        // Snapshot of the history-login preference; showLogin compares it with the current value
        // to decide whether the page must be rebuilt.
        isHistory = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")
        BaseConstance.activity?.apply {
            // The helper is created only once. On an x86 device it stays null, which makes
            // isNotUseLogin return true.
            if (phoneNumberAuthHelper == null && isDeviceCanUse()) {
                // runCatching swallows any exception from SDK setup, which can leave the helper
                // null or only partly configured.
                kotlin.runCatching {
                    phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
                        override fun onTokenSuccess(res: String?) {
                            val resultData = TokenRet.fromJson(res)
                            // Only code 600024 triggers the page preload, and isInit limits it to
                            // one call per manager even if the check reports again.
                            if ("600024" == resultData.code) {
                                if (!isInit) {
                                    phoneNumberAuthHelper?.accelerateLoginPage(1000, null)
                                    isInit = true
                                }
                            }
                        }

                        override fun onTokenFailed(res: String?) {
                            // Any failure from the environment check disables one-tap login for
                            // this instance.
                            supportOneKeyLogin = false
                        }
                    })
                    // 关闭日志开关
                    phoneNumberAuthHelper?.reporter?.setLoggerEnable(false)

                    // Falls back to an empty key when the server response is missing;
                    // isNotUseLogin rejects a blank key anyway.
                    phoneNumberAuthHelper?.setAuthSDKInfo(BaseConstance.respModel?.pnvs_key ?: "")

                    // The result of this check is delivered asynchronously to the listener
                    // registered above.
                    phoneNumberAuthHelper?.checkEnvAvailable(2)
                }
            }
            // Runs on every init call, even when the helper already exists or could not be
            // created.
            alignHostTheme()
        }
    }

    /**
     * 是否不走一键登录，进行后面的逻辑
     * @return true 不走一键登录，false 使用一键登录
     */
    override fun isNotUseLogin(): Boolean {
        // Falls back when any of these holds: no server response, blank key, x86 CPU, no helper, a
        // failed async check, or the synchronous checkEnvAvailable() returning false. Right after
        // init, before an async failure arrives, supportOneKeyLogin is still true, so only the
        // synchronous check can stop the flow.
        if (BaseConstance.respModel == null
            || BaseConstance.respModel?.pnvs_key.isNullOrBlank()
            || !isDeviceCanUse()
            || phoneNumberAuthHelper == null || !supportOneKeyLogin
            || phoneNumberAuthHelper != null && !phoneNumberAuthHelper!!.checkEnvAvailable()
        ) {
            //不走一键登录
            return true
        }
        return false
    }


    /**
     * Preference value used by the last UI build; the title view's back button reads it when it is
     * created.
     */
    private var isHistory = false

    /**
     * The callback of the latest showLogin; the title view's back button answers it, though the
     * view is built only when the UI is rebuilt.
     */
    private var backCallBack: (Int, String) -> Unit = { _, _ -> }

    /**
     * 设置授权页弹窗
     */
    override fun showLogin(callBack: (Int, String) -> Unit) {
        // While one page is being prepared or shown, repeated taps return silently without a
        // callback, as does a call with no current activity to show the page in.
        if (isShowing || BaseConstance.activity == null) {
            return
        }
        isShowing = true
        backCallBack = callBack
        // Aligning the theme first means the comparison below sees the theme that was actually
        // applied.
        alignHostTheme()
        // The first call always builds the UI. Later calls rebuild only on a change: for example,
        // switching from the dark to the white theme makes theme differ from BaseConstance.theme,
        // so the page is rebuilt with the new colors.
        if (!isSetUI) {
            setOneKeyLoginUi(callBack)
            isSetUI = true
            theme = BaseConstance.theme
        } else {
            if (theme != BaseConstance.theme || isHistory != AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")) {
                theme = BaseConstance.theme
                isHistory = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")
                setOneKeyLoginUi(callBack)
                isSetUI = true
            }
        }
        // The page is requested whether or not the UI was rebuilt.
        displayAuthorizationPage(callBack)
    }

    private fun setOneKeyLoginUi(callBack: (Int, String) -> Unit) {
        // Removing before adding means each rebuild replaces the previous title layout and does
        // not stack a second one.
        phoneNumberAuthHelper?.removeAuthRegisterXmlConfig()
        phoneNumberAuthHelper?.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.login_phone_login_title, object : AbstractPnsViewDelegate() {
                    // Called when the SDK inflates the title layout; the views are looked up
                    // through the delegate's findViewById.
                    override fun onViewCreated(view: View) {
                        val imageView = findViewById(R.id.iv_phone_login_logo) as ImageView
                        imageView.visibility = View.VISIBLE
                        BaseConstance.activity?.apply {
                            imageView.setImageResource(FormatUtils.getAttrId(this, R.attr.ds_sdk_logo))
                        }
                        val ivReturn = findViewById(R.id.iv_phone_login_back) as ImageView
                        // The back arrow is visible only when the history-login preference is on
                        // and a history record exists.
                        if (isHistory) {
                            if (isHaveHistoryRecord()) {
                                ivReturn.visibility = View.VISIBLE
                            } else {
                                ivReturn.visibility = View.GONE
                            }
                        } else {
                            ivReturn.visibility = View.GONE
                        }
                        BaseConstance.activity?.apply {
                            ivReturn.setImageResource(FormatUtils.getAttrId(this, R.attr.ds_sdk_back))
                        }
                        ivReturn.setOnClickListener {
                            isShowing = false
                            phoneNumberAuthHelper?.quitLoginPage()
                            phoneNumberAuthHelper?.setAuthListener(null)
                            // Back returns 1302 to the latest caller, whereas close below reports
                            // loginFail(1002) through the global SDK callback.
                            backCallBack.invoke(ProviderConstant.PHONE_LOGIN_HISTORY_LOGIN, "")
                        }
                        val ivClose = findViewById(R.id.iv_phone_login_close) as ImageView
                        BaseConstance.activity?.apply {
                            ivClose.setImageResource(FormatUtils.getAttrId(this, R.attr.ds_sdk_close))
                        }
                        ivClose.setOnClickListener {
                            isShowing = false
                            phoneNumberAuthHelper?.quitLoginPage()
                            phoneNumberAuthHelper?.setAuthListener(null)
                            CallBack.getSdkCallback()?.loginFail(ProviderConstant.LOGIN_FAILED_CANCEL, "")
                        }
                    }
                }).build()
        )
        // Replaces the privacy-confirmation layout in the same way; its refuse text only closes
        // the privacy page and leaves the authorization page open.
        phoneNumberAuthHelper?.removePrivacyRegisterXmlConfig()
        phoneNumberAuthHelper?.addPrivacyRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_privacy_port, object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {
                        (findViewById(R.id.lyLogin_refuse_tv) as TextView).setOnClickListener {
                            phoneNumberAuthHelper?.quitPrivacyPage()
                        }
                    }
                }).build()
        )
        // This is a when expression over LanguageType without else, so adding a language requires
        // a new branch or the code no longer compiles.
        val agreementUrl = when(BaseConstance.currentLanguage){
            LanguageType.CHINESE -> "https://www.publisher.example/Index/gameContract.html"
            LanguageType.ENGLISH -> "https://www.publisher.example/Index/gameContract_en.html"
            LanguageType.TRADITIONAL_CHINESE -> "https://www.publisher.example/Index/gameContract_tw.html"
            LanguageType.JAPANESE -> "https://www.publisher.example/Index/gameContract_japan.html"
        }
        // A language config entry overrides the built-in agreement URL when one is present.
        val agreementUrlPrefix = getLanguageConfigInfo("SDK_POPUP_AGREEMENT_USER")?:agreementUrl
        // Has no fallback, so the second agreement link takes whatever the config lookup returns,
        // null included.
        val privacyPolicyUrl = getLanguageConfigInfo("SDK_POPUP_AGREEMENT_PRIVACY")
        BaseConstance.activity?.apply {
            // The background comes from the sdk_background attribute of the theme-wrapped context;
            // if the attribute does not resolve (id 0), a solid white or black fills in according
            // to themeType.
            val customRes = ThemeIsolation.wrapContext(this)
            val colorId = FormatUtils.getAttrId(customRes, R.attr.sdk_background)
            val backgroundDrawable = if(colorId != 0){
                customRes.getDrawable(colorId)
            }else{
                ColorDrawable(
                    when(BaseConstance.themeType){
                        ThemeType.White -> Color.WHITE
                        else ->  Color.BLACK
                    }
                )
            }
            // Sizes are read from dimension resources and passed through FormatUtils.px2dp or
            // px2sp before reaching the builder; colors and drawables are read from theme
            // attributes, so they follow the theme applied by alignHostTheme.
            phoneNumberAuthHelper?.setAuthUIConfig(
                AuthUIConfig.Builder()
                    .setLightColor(BaseConstance.themeType == ThemeType.White)
                    .setNavHidden(true)  //导航栏是否隐藏
                    .setStatusBarHidden(true)    //状态栏是否隐藏
                    .setSloganHidden(false)   //宣传语是否隐藏
                    .setSloganOffsetY_B(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_200))) //宣传语 距离底部偏移量
                    .setLogoHidden(true)    //隐藏logo
                    .setSwitchAccHidden(false)     //切换按钮是否隐藏
                    .setSwitchOffsetY_B(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_20)))    //切换按钮 距离底部偏移量
                    .setSwitchAccTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_null_text_color))    //"切换其他登录方式" 文字颜色
                    .setNumberColor(FormatUtils.getColor(R.attr.ds_sdk_show_text_color))    //自定义手机号文字颜色
                    .setNumberSizeDp(FormatUtils.px2sp(this, resources.getDimension(R.dimen.ds_sp_28)))    //自定义手机号文字大小
                    .setNumFieldOffsetY_B(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_160)))  //手机号显示的 y 偏移量
                    .setLogBtnText("一键登录")   //登录按钮文字
                    .setLogBtnToastHidden(true) //隐藏默认吐司
                    .setLogBtnTextSizeDp(FormatUtils.px2sp(this, resources.getDimension(R.dimen.ds_sp_15)))     //登录按钮文字大小
                    .setLogBtnTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_text_color))   //登录按钮文字颜色
                    .setLogBtnHeight(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_36)))    //登录按钮高度
                    .setLogBtnWidth(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_268) ))      //登录按钮宽度
                    .setLogBtnOffsetY_B(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_112) ))       //登录按钮 距离底部偏移量
                    .setLogBtnBackgroundDrawable(FormatUtils.getDrawable(R.drawable.shape_button_main_4))      //登录按钮背景
                    .setAppPrivacyOne("《用户协议》", agreementUrlPrefix)        //自定义协议一
                    .setAppPrivacyTwo("《隐私政策》", privacyPolicyUrl) //自定义协议二
                    .setAppPrivacyColor(
                        FormatUtils.getColor(R.attr.ds_sdk_tips_text_color),
                        FormatUtils.getColor(R.attr.ds_sdk_button_null_text_color)
                    )    //协议文字颜色[基础文字颜色、协议文字颜色]
                    .setPrivacyOperatorIndex(2)     //设置授权协议中运营商协议的索引
                    .setPrivacyConectTexts(arrayOf("","和")) //协议间的连接词
                    .setPrivacyEnd("，未注册手机登录后将自动注册")    //协议结尾文案
                    .setCheckedImgDrawable(FormatUtils.getAttrDrawable(R.attr.ds_sdk_box_check))    //选中时 checkbox图标
                    .setUncheckedImgDrawable(FormatUtils.getAttrDrawable(R.attr.ds_sdk_box_uncheck))    //取消选中时 checkbox图标
                    .setCheckBoxWidth(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_12)))    //checkbox宽度
                    .setCheckBoxHeight(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_12)))  //checkbox高度
                    .setPrivacyBefore(getString(R.string.login_read_and_agree))  //协议前文案
                    .setPrivacyTextSize(FormatUtils.px2sp(this, resources.getDimension(R.dimen.ds_sp_12)))    //协议文字大小
                    .setPrivacyOffsetY_B(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_46)))  //协议栏距离底部的偏移量
                    .setVendorPrivacyPrefix("《")    //协议开始符号
                    .setVendorPrivacySuffix("》")//协议结尾符号
                    .setProtocolGravity(Gravity.LEFT)//协议富文本展示对齐方式
                    .setDialogWidth(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_340)))  //弹窗宽度
                    .setDialogHeight(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_300)))  //弹窗高度
                    .setPageBackgroundDrawable(backgroundDrawable)
                    .setPrivacyAlertIsNeedShow(true)//是否显示协议确认弹窗
                    .setPrivacyAlertIsNeedAutoLogin(true) //协议确认后是否自动登录
                    .setPrivacyAlertCloseBtnShow(true)    //是否需要显示关闭按钮
                    .setPrivacyAlertCloseImagDrawable(
                        FormatUtils.getAttrDrawable(R.attr.ds_sdk_close)
                    ) //关闭按钮图片
                    .setPrivacyAlertAlignment(Gravity.CENTER)      //协议页面展示的位置
                    .setPrivacyAlertPageBackgroundDrawable(
                        FormatUtils.getDrawable(R.drawable.shape_common_dialog_bg_2)
                    )     //协议页面展示的背景
                    .setPrivacyAlertBtnBackgroundImgDrawable(FormatUtils.getDrawable(R.drawable.shape_button_main_4))      //同意按钮的背景
                    .setPrivacyAlertTitleContent("")      //标题栏文字
                    .setPrivacyAlertMaskAlpha(0.6f) //页面蒙层透明度
                    .setPrivacyAlertWidth(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_316)))//协议页面 宽度
                    .setPrivacyAlertHeight(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_170)))//协议页面 高度
                    .setPrivacyAlertCornerRadiusArray(intArrayOf(10, 10, 10, 10)) //左上、右上、右下、左下圆角半径（dp）
                    .setPrivacyAlertContentTextSize(12)      //协议内容字体大小
                    .setPrivacyAlertContentColor(FormatUtils.getColor(R.attr.ds_sdk_button_null_text_color))     //协议内容字体颜色
                    .setPrivacyAlertContentBaseColor(FormatUtils.getColor(R.attr.ds_sdk_tips_text_color))     //协议一、协议二之外的基础字体颜色
                    .setPrivacyAlertContentHorizontalMargin(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_16)))     //协议内容水平外边距
                    .setPrivacyAlertContentAlignment(Gravity.TOP) //协议内容相对弹窗展示位置
                    .setPrivacyAlertBtnContent("同意")      //同意按钮文字
                    .setPrivacyAlertBtnTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_text_color))   //同意按钮字体颜色
                    .setPrivacyAlertBtnWidth(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_120) ))    //同意按钮宽度
                    .setPrivacyAlertBtnHeigth(FormatUtils.px2dp(this, resources.getDimension(R.dimen.ds_dp_36) ))      //同意按钮高度
                    .setPrivacyAlertEntryAnimation("in_activity")   //协议页面进入动画
                    .setPrivacyAlertExitAnimation("out_activity")     //协议页面退出动画
                    .create()
            )

            // Called only inside the activity block, so with no activity neither the UI config nor
            // this call is applied.
            phoneNumberAuthHelper?.expandAuthPageCheckedScope(true)
        }

    }
}
