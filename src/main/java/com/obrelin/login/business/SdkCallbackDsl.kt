/*
 * The host's callbacks, built by SdkManager.setCallback { loginSuccess { … } loginFail { … } … }
 * and stored as CallBack.sdkCallback, through which every SDK result reaches the host.
 */
package com.obrelin.login.business

import com.obrelin.provider.common.call.SdkCallBack

/**
 * Each builder function stores a block, and each override runs the stored block. A callback the
 * host never set is silently skipped, and setting one twice keeps only the last block.
 */
class SdkCallbackDsl : SdkCallBack {
    private var onInitSuccess: (() -> Unit)? = null
    private var onInitFail: ((Int?, String?) -> Unit)? = null
    private var onLoginSuccess: ((Int, String?) -> Unit)? = null
    private var onLoginFail: ((Int, String?) -> Unit)? = null
    private var onLogout: ((Int) -> Unit)? = null
    private var onPaySuccess: ((Int) -> Unit)? = null
    private var onPayCancel: (() -> Unit)? = null
    private var onPayFail: ((Int, String?) -> Unit)? = null

    /**
     * initSuccess appears twice: this builder form takes the host's block, and the override below
     * takes the code and message.
     */
    fun initSuccess(block: () -> Unit) { onInitSuccess = block }
    fun initFail(block: (Int?, String?) -> Unit) { onInitFail = block }
    fun loginSuccess(block: (Int, String?) -> Unit) { onLoginSuccess = block }
    fun loginFail(block: (Int, String?) -> Unit) { onLoginFail = block }
    fun logout(block: (Int) -> Unit) { onLogout = block }
    /**
     * The host's paySuccess block takes no arguments, so it is wrapped to drop the code.
     */
    fun paySuccess(block: () -> Unit) { onPaySuccess = { block() } }
    fun payCancel(block: () -> Unit) { onPayCancel = block }
    fun payFail(block: (Int, String?) -> Unit) { onPayFail = block }

    /**
     * The code and message of a successful init are not passed to the host.
     */
    override fun initSuccess(code: Int?, msg: String?) { onInitSuccess?.invoke() }
    override fun initFail(code: Int?, msg: String?) { onInitFail?.invoke(code, msg) }
    override fun loginSuccess(code: Int, session: String?) { onLoginSuccess?.invoke(code, session) }
    override fun loginFail(code: Int, msg: String?) { onLoginFail?.invoke(code, msg) }
    override fun logout(code: Int) { onLogout?.invoke(code) }
    override fun paySuccess(code: Int) { onPaySuccess?.invoke(code) }
    override fun payCancel() { onPayCancel?.invoke() }
    override fun payFail(code: Int, msg: String?) { onPayFail?.invoke(code, msg) }
}
