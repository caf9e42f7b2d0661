package com.obrelin.provider.common.call

/** The host's SDK callback: init, login, logout and pay results. */
interface SdkCallBack {
    fun initSuccess(code: Int?, msg: String?)
    fun initFail(code: Int?, msg: String?)
    fun loginSuccess(code: Int, session: String?)
    fun loginFail(code: Int, msg: String?)
    /** 1200 logout, 1201 guest limit, 1202 child time out, 1203 token/session error, 1205 exit. */
    fun logout(code: Int)
    fun paySuccess(code: Int)
    fun payCancel()
    fun payFail(code: Int, msg: String?)
}
