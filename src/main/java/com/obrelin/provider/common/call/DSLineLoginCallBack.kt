package com.obrelin.provider.common.call

import android.content.Intent

/** Line login module, loaded by name. */
interface DSLineLoginCallBack {
    fun init()
    fun login()
    fun showLineLogin(): Boolean

    /** Activity results and new intents the host forwards to the module. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onNewIntent(intent: Intent?) {}
}

/** Login core side of the Line login; isBind = bind to the current account. */
interface DSLineLoginInterface {
    fun lineLogin(isLogin: Boolean, isBind: Boolean = false)
}
