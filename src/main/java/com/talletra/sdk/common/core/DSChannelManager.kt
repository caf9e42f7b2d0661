/*
 * Presents one facade for the channel SDK's core, lifecycle and reporting interfaces by forwarding
 * every call unchanged to objects obtained from LoginCore.instance.core(). Each override is a
 * single delegation that passes its arguments straight through and returns the delegate's result,
 * so behaviour, threading and failure handling all belong to the delegate. Callers reach it
 * through the lazily built singleton instance. No state is kept beyond the three delegate
 * references.
 */
package com.talletra.sdk.common.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.talletra.sdk.common.business.CoreBusiness
import com.talletra.sdk.common.business.LifeCoreBusiness
import com.talletra.sdk.common.business.LyCallbackDsl
import com.talletra.sdk.common.business.ReportCoreBusiness
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.extension.EnumInterface

/**
 * DS 中介外觀層 — 實作所有 Core business interface
 */
class DSChannelManager : CoreBusiness, LifeCoreBusiness, ReportCoreBusiness {

    /**
     * All three delegates are filled from the same expression when the manager is constructed;
     * being vals, they keep the object fetched then, so a later change in what core() returns is
     * not seen here.
     */
    private val loginDelegate = LoginCore.instance.core()
    /**
     * Fetched the same way as loginDelegate; only the LifeCoreBusiness overrides below use it.
     */
    private val lifecycleDelegate = LoginCore.instance.core()
    /**
     * Used only by the ReportCoreBusiness overrides, and like the other two it is read once when
     * the singleton is built.
     */
    private val reportDelegate = LoginCore.instance.core()

    /**
     * SYNCHRONIZED lazy creates exactly one manager on first access of instance, even when several
     * threads reach it at once, and that first access is when the delegates are fetched.
     */
    companion object {
        // JvmStatic gives Java callers a static DSChannelManager.getInstance() instead of going
        // through Companion.
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DSChannelManager() }
    }

    // ---- CoreBusiness ----

    override fun channelExit() = loginDelegate.channelExit()

    /**
     * The DSL block is handed over without being run here; the delegate decides when to apply it
     * to its LyCallbackDsl receiver.
     */
    override fun setChannelCallback(init: LyCallbackDsl.() -> Unit) =
        loginDelegate.setChannelCallback(init)

    /**
     * Returns the delegate's String as is; operation is typed Any, so any checking of it happens
     * in the delegate.
     */
    override fun channelOperation(operation: Any, params: Any?): String? =
        loginDelegate.channelOperation(operation, params)

    override fun channelLogin(type: EnumInterface, loginParams: Any?) =
        loginDelegate.channelLogin(type, loginParams)

    override fun showGuestPayPop() = loginDelegate.showGuestPayPop()

    override fun channelLogout(params: Any?) = loginDelegate.channelLogout(params)

    override fun reportUserInfo(params: Any?) = loginDelegate.reportUserInfo(params)

    override fun appRegister(session: String) = loginDelegate.appRegister(session)

    override fun showStoreReview() = loginDelegate.showStoreReview()

    override fun channelPay(params: Any?) = loginDelegate.channelPay(params)

    override fun fillOrder(params: Any?) = loginDelegate.fillOrder(params)

    override fun channelWPay(params: Any?) = loginDelegate.channelWPay(params)

    override fun queryProduct(skuIdLists: List<String>) = loginDelegate.queryProduct(skuIdLists)

    override fun setPackId(packId: String) = loginDelegate.setPackId(packId)

    /**
     * The vararg is re-spread with * so the delegate receives each EnumInterface as a separate
     * argument rather than one array; with no types given it receives none.
     */
    override fun channelInit(
        activity: Activity,
        channelAppId: String?,
        params: Any?,
        vararg type: EnumInterface
    ) = loginDelegate.channelInit(activity, channelAppId, params, *type)

    /**
     * Still forwards to the delegate's setAppLanguage rather than to setLanguage, so whatever
     * differs between the two in the delegate is kept.
     */
    @Deprecated(
        "请使用 setLanguage 替代",
        ReplaceWith("setLanguage(activity, locale)")
    )
    override fun setAppLanguage(activity: Activity, locale: LanguageEnum) =
        loginDelegate.setAppLanguage(activity, locale)

    override fun setLanguage(activity: Activity, locale: LanguageEnum) =
        loginDelegate.setLanguage(activity, locale)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) = loginDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)

    override fun onConfigurationChanged(newConfig: Configuration) =
        loginDelegate.onConfigurationChanged(newConfig)

    override fun channelOnConfigurationChanged(configuration: Configuration) =
        loginDelegate.channelOnConfigurationChanged(configuration)

    /**
     * Takes a Context rather than an Activity, so it can be given an application Context.
     */
    override fun preInit(context: Context, type: String, params: Any?) =
        loginDelegate.preInit(context, type, params)

    // ---- LifeCoreBusiness ----

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        lifecycleDelegate.onActivityResult(requestCode, resultCode, data)

    /**
     * The lifecycle overrides take no Activity; the delegate sees an event only when the host
     * calls the matching method from its own callback.
     */
    override fun onStart() = lifecycleDelegate.onStart()

    override fun onNewIntent(intent: Intent?) = lifecycleDelegate.onNewIntent(intent)

    override fun onCreate(savedInstanceState: Bundle?) = lifecycleDelegate.onCreate(savedInstanceState)

    override fun onRestart() = lifecycleDelegate.onRestart()

    override fun onResume() = lifecycleDelegate.onResume()

    override fun onDestroy() = lifecycleDelegate.onDestroy()

    override fun onPause() = lifecycleDelegate.onPause()

    override fun onStop() = lifecycleDelegate.onStop()

    // ---- ReportCoreBusiness ----

    override fun report(type: String, eventName: String, params: Any?) =
        reportDelegate.report(type, eventName, params)

    /**
     * Unlike report, the typed extension variants return the delegate's Any? result, so callers
     * can get values back from a specific analytics channel.
     */
    override fun reportExtension(
        type: String,
        funcName: String,
        params: Any?,
        extensionMap: Any?
    ): Any? = reportDelegate.reportExtension(type, funcName, params, extensionMap)

    override fun appsFlyerExtension(funcName: String, params: Any?, extensionMap: Any?) =
        reportDelegate.appsFlyerExtension(funcName, params, extensionMap)

    override fun singularReport(eventName: String, params: Any?) =
        reportDelegate.singularReport(eventName, params)

    override fun singularExtension(funcName: String, params: Any?, extensionMap: Any?): Any? =
        reportDelegate.singularExtension(funcName, params, extensionMap)

    override fun adjustReport(eventName: String, params: Any?) =
        reportDelegate.adjustReport(eventName, params)

    override fun adjustExtension(funcName: String, params: Any?, extensionMap: Any?): Any? =
        reportDelegate.adjustExtension(funcName, params, extensionMap)

    override fun facebookReport(eventName: String, params: Any?) =
        reportDelegate.facebookReport(eventName, params)

    override fun facebookExtension(funcName: String, params: Any?, extensionMap: Any?) =
        reportDelegate.facebookExtension(funcName, params, extensionMap)

    override fun appsFlyerReport(eventName: String, params: Any?) =
        reportDelegate.appsFlyerReport(eventName, params)

    override fun firebaseReport(eventName: String, params: Any?) =
        reportDelegate.firebaseReport(eventName, params)

    override fun firebaseExtension(funcName: String, params: Any?, extensionMap: Any?) =
        reportDelegate.firebaseExtension(funcName, params, extensionMap)
}
