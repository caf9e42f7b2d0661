package com.obrelin.provider.common.call

/** User-center module: bind a third-party account to the current user. */
interface LYCenterCallBack {
    fun thirdBind(type: Int, token: String)
}
