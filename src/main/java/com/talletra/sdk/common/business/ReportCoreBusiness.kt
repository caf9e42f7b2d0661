/*
 * Declares event reporting to analytics services: a generic report keyed by a type string, plus
 * one method each for Adjust, AppsFlyer, Firebase, Singular and Facebook. Each of these also has
 * an extension call that takes a function name, the caller's parameters and an extension map.
 */
package com.talletra.sdk.common.business

/**
 * 渠道上报的业务逻辑类
 */
interface ReportCoreBusiness {

    /**
     *  上报渠道方事件
     * */
    fun report(type:String,eventName: String,params:Any?)
    /**
     * 上报 Adjust
     * */
    fun adjustReport(eventName: String,params: Any?)
    /** AppsFlyer*/
    fun appsFlyerReport(eventName: String,params:Any?)
    /** Firebase*/
    fun firebaseReport(eventName: String,params:Any?)
    /** Singular*/
    fun singularReport(eventName: String,params:Any?)
    /** Facebook*/
    fun facebookReport(eventName: String,params:Any?)


    /***
     * 三方渠道扩展方法
     * @param type 渠道类型
     * @param funcName 方法命名，包含类名和方法名
     * @param params 上层传入参数
     * @param extensionMap 写入扩展
     * @return 透传返回渠道方
     */
    fun reportExtension(type:String,funcName: String, params: Any?, extensionMap: Any?): Any?
    /***
     * Adjust 扩展方法
     * @param funcName 具体的包含类名和方法名
     * @param params 上层直接传入的渠道数据集合
     * @param extensionMap 写入扩展
     * @return 透传返回渠道方
     */
    fun adjustExtension(funcName: String, params: Any?, extensionMap: Any?): Any?

    /** AppsFlyer 扩展*/
    fun appsFlyerExtension(funcName: String, params: Any?, extensionMap: Any?)
    /**
     * Firebase 扩展
     *
     * The AppsFlyer, Firebase and Facebook extensions return nothing, unlike reportExtension,
     * adjustExtension and singularExtension, so those three cannot pass a channel result back.
     */
    fun firebaseExtension(funcName: String, params: Any?, extensionMap: Any?)
    /** Singular 扩展*/
    fun singularExtension(funcName: String, params: Any?, extensionMap: Any?): Any?
    /** Facebook 扩展*/
    fun facebookExtension(funcName: String, params: Any?, extensionMap: Any?)

}
