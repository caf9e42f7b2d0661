package com.obrelin.provider.common.call

import android.content.Intent

/** Fb login module, loaded by name. */
interface DSFbLoginCallBack {
    fun init()
    fun login()
    fun showFbLogin(): Boolean

    /** Activity results and new intents the host forwards to the module. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onNewIntent(intent: Intent?) {}
}

/** Login core side of the Fb login; isBind = bind to the current account. */
interface DSFbLoginInterface {
    fun fbLogin(isLogin: Boolean, isBind: Boolean = false)
}
