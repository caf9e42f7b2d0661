/*
 * Declares what a channel implementation must provide: initialization, login and logout, payment,
 * language setting, configuration and permission forwarding, product queries and a generic
 * operation hook. Most methods return nothing, so their outcomes reach callers through the
 * handlers registered with setChannelCallback.
 */
package com.talletra.sdk.common.business

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.extension.EnumInterface

/**
 * 渠道能力的业务逻辑类
 */
interface CoreBusiness {

    /**
     * 渠道初始化
     *  @property activity 上下文对象
     *  @property channelAppId 各渠道上的appkey、appid等用户唯一识别的id 类型用于渠道初始化
     *  @property params 初始化时需要的参数集合,不同渠道的参数集会有些不同
     *  @property type 初始化时需要初始化的渠道功能-例如:【分享】【支付】
     */
    fun channelInit(
        activity: Activity,
        channelAppId: String?,
        params: Any?,
        vararg type: EnumInterface
    )


    /**渠道登录能力
     * @property type 登录类型
     * @property loginParams 一键登录密钥等参数集合
     **/
    fun channelLogin(type: EnumInterface, loginParams: Any?)

    /**
     * This and onConfigurationChanged both take a Configuration and are declared separately, so an
     * implementation must handle each on its own.
     */
    fun channelOnConfigurationChanged(configuration: Configuration)

    /**渠道支付能力*/
    fun channelPay(params: Any?)

    /**
     * The parameter is a lambda with LyCallbackDsl as receiver, so callers set handlers inside the
     * block, for example loginSuccess { session -> }.
     */
    fun setChannelCallback(init: LyCallbackDsl.() -> Unit)

    /**
     * setLanguage takes the same parameters, and the ReplaceWith hint lets the IDE rewrite
     * existing calls to it.
     */
    @Deprecated("请使用 setLanguage 替代", ReplaceWith("setLanguage(activity, locale)"))
    fun setAppLanguage(activity: Activity, locale: LanguageEnum)

    fun setLanguage(activity: Activity, locale: LanguageEnum)

    fun onConfigurationChanged(newConfig: Configuration)

    fun showGuestPayPop()

    fun showStoreReview()

    /**
     * Matches the parameter list of Activity.onRequestPermissionsResult, so a host activity can
     * pass its arguments through unchanged.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    fun appRegister(session: String)

    /** 网页端支付能力 */
    fun channelWPay(params: Any?)

    /** 查询商品信息 */
    fun queryProduct(skuIdLists: List<String>)

    /**
     * 设置项目对应的PackID
     * @param packId
     */
    fun setPackId(packId: String)

    /*退出*/
    fun channelExit()

    /*登出*/
    fun channelLogout(params: Any? = null)

    /** 预初始化能力*/
    fun preInit(context: Context, type: String, params: Any?)

    //填充订单
    fun fillOrder(params: Any?)

    /**
     * The only method here that hands a result straight back, and that result may be null.
     */
    fun channelOperation(operation: Any,params: Any?):String?
    /*上报用户信息*/
    fun reportUserInfo(params: Any?)

}
