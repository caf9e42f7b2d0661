package com.obrelin.provider.common.call

/** Holds the host-facing SDK callback (set by the SDK's setCallback). */
object CallBack {
    @JvmField
    var sdkCallback: SdkCallBack? = null

    @JvmStatic
    fun getSdkCallback(): SdkCallBack? = sdkCallback
}
