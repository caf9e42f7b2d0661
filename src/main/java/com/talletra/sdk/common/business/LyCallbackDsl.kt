/*
 * Implements LyCallback by holding one optional lambda per event, set through same-named builder
 * functions, and running that lambda on the UI thread when the channel reports the event. Every
 * dispatch first dismisses the loading dialog and needs LoginCore's current context; when there is
 * no context the handler is skipped. Failure events for init, login, logout, pay and share also
 * send an error report to GamerCenterUtils tagged with the first channel. Login success may cache
 * the session and then calls fillOrder, and pay success schedules the guest pay popup.
 */
package com.talletra.sdk.common.business

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.define.LyCallback
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.ex.TEST_ENVIRONMENT
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.utils.AppPrefsUtils
import com.talletra.sdk.common.utils.GamerCenterUtils
import com.talletra.sdk.common.utils.buildPrefsKey
import com.talletra.sdk.common.utils.getInstance
import com.talletra.sdk.common.utils.reportError
import com.talletra.sdk.common.widget.LoadingDialogHelper

/**
 * [LyCallback] 的DSL实现类
 */
open class LyCallbackDsl : LyCallback {

    /**
     * Each field starts as null, and then the matching event runs only its side effects; the
     * builder functions further down assign these fields.
     */
    internal var initSucceed: (() -> Unit)? = null
    internal var initFail: ((code: Int?, message: String?) -> Unit)? = null
    internal var loginSuccess: ((session: String) -> Unit)? = null
    internal var loginFail: ((code: Int, message: String?) -> Unit)? = null
    internal var loginCancel: (() -> Unit)? = null
    internal var logoutSucceed: ((type: LyType) -> Unit)? = null
    internal var logoutFail: ((type: LyType) -> Unit)? = null
    internal var logoutCancel: (() -> Unit)? = null
    internal var paySuccess: ((json: String?) -> Unit)? = null
    internal var payFail: ((code: Int?, message: String?) -> Unit)? = null
    internal var payCancel: (() -> Unit)? = null
    internal var exit: (() -> Unit)? = null
    internal var channelOperationCallback: ((callbackChannelType: String, resultJson: String?) -> Unit)? = null
    internal var shareSuccess: ((code: Int?, message: String?) -> Unit)? = null
    internal var shareFail: ((code: Int?, message: String?) -> Unit)? = null
    internal var shareCancel: ((code: Int?, message: String?) -> Unit)? = null
    internal var onUserUpgrade: ((data: String) -> Unit)? = null
    /**
     * Set by score(...) rather than by a function named after the field, and run from the score
     * override.
     */
    internal var scoreView: ((code: Int?, data: String?) -> Unit)? = null
    internal var queryProduct: ((json: String) -> Unit)? = null

    override fun initSucceed() {
        mainThreadDispatch(this) { initSucceed?.invoke() }
    }

    /**
     * The error report runs on the calling thread, so when the caller is off the main thread it
     * can finish before the posted handler runs.
     */
    override fun initFail(code: Int?, message: String?) {
        mainThreadDispatch(this) { initFail?.invoke(code, message) }
        GamerCenterUtils.getInstance().reportError(
            false,
            3,
            "${LoginCore.get().getFirstChannel()}",
            "init",
            code,
            message,
            null,
            null
        )
    }

    /**
     * The session is stored only when isSaveType is exactly true and type is non-null, under the
     * key type.buildPrefsKey(), so each login type keeps its own saved session.
     */
    override fun loginSuccess(session: String, type: String?, isSaveType: Boolean?) {
        if (isSaveType == true && type != null) {
            AppPrefsUtils.getInstance().putString(type.buildPrefsKey(), session)
        }
        // fillOrder(null) runs right away on the calling thread, so when the handler was posted
        // from a background thread the order fill can come before it.
        mainThreadDispatch(this) { loginSuccess?.invoke(session) }
        //更新订单信息
        DSChannelManager.instance.fillOrder(null)
    }

    /**
     * Logs only when TEST_ENVIRONMENT is set, and a null message is printed as a fixed placeholder
     * text.
     */
    override fun loginFail(code: Int, message: String?) {
        if (TEST_ENVIRONMENT) {
            Log.d("CHANNEL_TAG", "code=$code   message=${message ?: "无错误信息"}")
        }
        mainThreadDispatch(this) { loginFail?.invoke(code, message) }
        GamerCenterUtils.getInstance().reportError(
            false,
            4,
            "${LoginCore.get().getFirstChannel()}",
            "login",
            code,
            message,
            null,
            null
        )
    }

    override fun loginCancel() {
        mainThreadDispatch(this) { loginCancel?.invoke() }
    }

    override fun logoutSucceed(type: LyType) {
        mainThreadDispatch(this) { logoutSucceed?.invoke(type) }
    }

    /**
     * There is no message here, so the LyType ordinal fills the code slot of the report, and
     * reordering LyType's constants changes the codes that get reported.
     */
    override fun logoutFail(type: LyType) {
        mainThreadDispatch(this) { logoutFail?.invoke(type) }
        GamerCenterUtils.getInstance().reportError(
            false,
            4,
            "${LoginCore.get().getFirstChannel()}",
            "logout",
            type.ordinal,
            null,
            null,
            null
        )
    }

    override fun logoutCancel() {
        mainThreadDispatch(this) { logoutCancel?.invoke() }
    }

    /**
     * The popup is always posted to the main looper, even from the main thread, so it runs after
     * the handler, whether that handler ran inline or was posted first. It is posted even when no
     * context exists for the handler.
     */
    override fun paySuccess(json: String?) {
        mainThreadDispatch(this) { paySuccess?.invoke(json) }
        Handler(Looper.getMainLooper()).post {
            DSChannelManager.instance.showGuestPayPop()
        }
    }

    override fun payFail(code: Int?, message: String?) {
        mainThreadDispatch(this) { payFail?.invoke(code, message) }
        GamerCenterUtils.getInstance().reportError(
            false,
            5,
            "${LoginCore.get().getFirstChannel()}",
            "pay",
            code,
            message,
            null,
            null
        )
    }

    override fun payCancel() {
        mainThreadDispatch(this) { payCancel?.invoke() }
    }

    override fun exit() {
        mainThreadDispatch(this) { exit?.invoke() }
    }

    override fun channelOperationCallback(name: String, resultJson: String?) {
        mainThreadDispatch(this) { channelOperationCallback?.invoke(name, resultJson) }
    }

    override fun onUserUpgrade(json: String) {
        mainThreadDispatch(this) { onUserUpgrade?.invoke(json) }
    }

    override fun shareSuccess(code: Int, message: String) {
        mainThreadDispatch(this) { shareSuccess?.invoke(code, message) }
    }

    override fun shareFail(code: Int, message: String) {
        mainThreadDispatch(this) { shareFail?.invoke(code, message) }
        GamerCenterUtils.getInstance().reportError(
            false,
            3,
            "${LoginCore.get().getFirstChannel()}",
            "share",
            code,
            message,
            null,
            null
        )
    }

    override fun shareCancel(code: Int, message: String) {
        mainThreadDispatch(this) { shareCancel?.invoke(code, message) }
    }

    override fun score(code: Int?, message: String?) {
        mainThreadDispatch(this) { scoreView?.invoke(code, message) }
    }

    override fun queryProduct(json: String) {
        mainThreadDispatch(this) { queryProduct?.invoke(json) }
    }

    /**
     * These builder functions overload the override names by parameter type: passing a lambda
     * stores a handler, and passing event values fires the event.
     */
    fun initSucceed(init: () -> Unit) {
        initSucceed = init
    }

    fun initFail(init: (code: Int?, message: String?) -> Unit) {
        initFail = init
    }

    fun loginSuccess(init: (session: String) -> Unit) {
        loginSuccess = init
    }

    /**
     * Takes a lambda with a nullable code, which can still be stored in a field whose code is
     * non-null because function parameter types are contravariant; the loginFail override always
     * passes a non-null code.
     */
    fun loginFail(init: (code: Int?, message: String?) -> Unit) {
        loginFail = init
    }

    fun loginCancel(init: () -> Unit) {
        loginCancel = init
    }

    fun logoutSucceed(init: (type: LyType) -> Unit) {
        logoutSucceed = init
    }

    fun logoutFail(init: (type: LyType) -> Unit) {
        logoutFail = init
    }

    fun logoutCancel(init: () -> Unit) {
        logoutCancel = init
    }

    fun paySuccess(init: (json: String?) -> Unit) {
        paySuccess = init
    }

    fun payFail(init: (code: Int?, message: String?) -> Unit) {
        payFail = init
    }

    fun payCancel(init: () -> Unit) {
        payCancel = init
    }

    fun exit(init: () -> Unit) {
        exit = init
    }

    fun channelOperationCallback(init: (callbackChannelType: String, resultJson: String?) -> Unit) {
        channelOperationCallback = init
    }

    fun shareSuccess(init: (code: Int?, message: String?) -> Unit) {
        shareSuccess = init
    }

    fun shareFail(init: (code: Int?, message: String?) -> Unit) {
        shareFail = init
    }

    fun shareCancel(init: (code: Int?, message: String?) -> Unit) {
        shareCancel = init
    }

    fun onUserUpgrade(init: (data: String) -> Unit) {
        onUserUpgrade = init
    }

    fun score(init: (code: Int?, data: String?) -> Unit) {
        scoreView = init
    }

    fun queryProduct(init: (json: String) -> Unit) {
        queryProduct = init
    }

    /**统一抛主线程*/
    private fun <T> mainThreadDispatch(receiver: T, block: T.() -> Unit) {
        // Runs for every event, even when no handler is set or no context is available.
        LoadingDialogHelper.stopProgressDialog()
        // The context must offer runOnUiThread; when it is null, the block is posted to the main
        // looper.
        LoginCore.get().getCurrContext()?.apply {
            // The thread is recognized by its name: a thread called "main" runs the block inline,
            // while any other thread, such as one named "pool-1", posts it.
            if (Thread.currentThread().name == "main") block(receiver)
            else runOnUiThread { block(receiver) }
        } ?: Handler(Looper.getMainLooper()).post { block(receiver) }
    }

}
