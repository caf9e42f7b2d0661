package com.obrelin.provider.common.call

import android.content.Intent

/** GP login module, loaded by name. */
interface DSGPLoginCallBack {
    fun init()
    fun login()
    fun showGPLogin(): Boolean

    /** Activity results and new intents the host forwards to the module. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onNewIntent(intent: Intent?) {}
}

/** Login core side of the GP login; isBind = bind to the current account. */
interface DSGPLoginInterface {
    fun gpLogin(isLogin: Boolean, isBind: Boolean = false)
}
