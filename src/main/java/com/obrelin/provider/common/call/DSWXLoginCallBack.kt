package com.obrelin.provider.common.call

import android.content.Intent

/** WX login module, loaded by name. */
interface DSWXLoginCallBack {
    fun init()
    fun login()
    fun showWXLogin(): Boolean

    /** Activity results and new intents the host forwards to the module. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onNewIntent(intent: Intent?) {}
}

/** Login core side of the WX login; isBind = bind to the current account. */
interface DSWXLoginInterface {
    fun wxLogin(isLogin: Boolean, isBind: Boolean = false)
}
