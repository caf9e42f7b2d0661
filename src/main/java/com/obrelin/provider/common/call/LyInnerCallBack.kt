package com.obrelin.provider.common.call

/** SDK-internal requests from the user center and pay back to the login core. */
interface LyInnerCallBack {
    /** Server errno 109: resync the server time. */
    fun updateTime()

    /** A guest bound a phone (2) or mail (3) account. */
    fun guestBind(type: Int, account: String)

    /** Open the guest upgrade screen; 3 = from payment. */
    fun showGuestUpgrade(type: Int)

    fun showGuestBind()
}
