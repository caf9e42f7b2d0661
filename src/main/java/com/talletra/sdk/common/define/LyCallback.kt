/*
 * The results the channel core reports to the game.
 */
package com.talletra.sdk.common.define

import com.talletra.sdk.common.middle.LyType

interface LyCallback {
    fun initSucceed()
    fun initFail(code: Int?, message: String?)
    /**
     * session is the union session; type and isSaveType are the core's tag and saveTag, as
     * unionLoginSucceed passes them.
     */
    fun loginSuccess(session: String, type: String?, isSaveType: Boolean?)
    /**
     * Union login and auth failures arrive here with the server's code, and 18302 when the minor
     * check throws.
     */
    fun loginFail(code: Int, message: String?)
    fun loginCancel()
    fun logoutSucceed(type: LyType)
    fun logoutFail(type: LyType)
    fun logoutCancel()
    fun paySuccess(json: String?)
    fun payFail(code: Int?, message: String?)
    fun payCancel()
    fun exit()
    /**
     * Result of a named channel operation, as JSON text or null.
     */
    fun channelOperationCallback(name: String, resultJson: String?)
    fun shareSuccess(code: Int, message: String)
    fun shareFail(code: Int, message: String)
    fun shareCancel(code: Int, message: String)
    fun onUserUpgrade(json: String)
    fun score(code: Int?, message: String?)
    fun queryProduct(json: String)
}
