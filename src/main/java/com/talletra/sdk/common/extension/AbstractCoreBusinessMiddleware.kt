/*
 * Base of a channel middleware: keeps the arguments of each call, then runs the matching no-arg
 * hook, which reads them.
 */
package com.talletra.sdk.common.extension

import android.app.Activity
import com.talletra.sdk.common.define.LyCallback
import com.talletra.sdk.common.innerCall.InnerExitCallBack
import com.talletra.sdk.common.innerCall.InnerLoginCallback

abstract class AbstractCoreBusinessMiddleware : CoreBusinessMiddleware {
    var activity: Activity? = null
    var initParams: Any? = null
    var userCallback: LyCallback? = null
        /**
         * The setter is private, but setUserCallback below writes it too, so the game's callback
         * can be swapped after init.
         */
        private set
    var initCallback: CommonStateCall? = null
    var loginParams: Any? = null
    var loginCallback: InnerLoginCallback? = null
    var exitCallBack: InnerExitCallBack? = null
    var payParams: Any? = null
    var backgroundParams: Any? = null

    abstract fun init()
    abstract fun login()
    abstract fun logout()
    abstract fun pay()

    fun setUserCallback(callback: LyCallback?) {
        userCallback = callback
    }

    /**
     * Every field is set before init() so the subclass hook can read the activity, callback and
     * params.
     */
    override fun init(activity: Activity, callback: LyCallback, params: Any?, stateCall: CommonStateCall) {
        this.activity = activity
        this.userCallback = callback
        this.initParams = params
        this.initCallback = stateCall
        init()
    }

    /**
     * Each call overwrites loginParams and loginCallback, so a second login before the first one
     * reports replaces the callback the first would use.
     */
    override fun login(params: Any?, loginCallback: InnerLoginCallback) {
        this.loginParams = params
        this.loginCallback = loginCallback
        login()
    }

    /**
     * params is dropped and only the exit callback is kept, so logout() has no logout params to
     * read.
     */
    override fun logout(params: Any?, exitCallBack: InnerExitCallBack) {
        this.exitCallBack = exitCallBack
        logout()
    }

    /**
     * backgroundParams is the union order reply text that CreateOrderHandler passes.
     */
    override fun pay(payParams: Any?, backgroundParams: Any?) {
        this.payParams = payParams
        this.backgroundParams = backgroundParams
        pay()
    }
}
