package com.obrelin.provider.common.call

import android.content.Intent

/** Google login module, loaded by name. */
interface DSGoogleLoginCallBack {
    fun init()
    fun login()
    fun showGoogleLogin(): Boolean

    /** Activity results and new intents the host forwards to the module. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onNewIntent(intent: Intent?) {}
}

/** Login core side of the Google login; isBind = bind to the current account. */
interface DSGoogleLoginInterface {
    fun googleLogin(isLogin: Boolean, isBind: Boolean = false)
}
