package com.obrelin.provider.common.call

import android.content.Intent

/** X login module, loaded by name. */
interface DSXLoginCallBack {
    fun init()
    fun login()
    fun showXLogin(): Boolean

    /** Activity results and new intents the host forwards to the module. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onNewIntent(intent: Intent?) {}
}

/** Login core side of the X login; isBind = bind to the current account. */
interface DSXLoginInterface {
    fun xLogin(isLogin: Boolean, isBind: Boolean = false)
}
