/*
 * Default methods forward a login success or failure to the callback held by LoginCore.instance;
 * with no callback set, nothing happens.
 */
package com.talletra.sdk.common.extension

import com.talletra.sdk.common.event.LoginCore

interface UnionLoginMiddleware {
    fun unionLoginSuccess(session: String, type: String?, isSaveType: Boolean?) {
        LoginCore.instance.callback?.run {
            loginSuccess(session, type, isSaveType)
        }
    }

    fun unionLoginFail(code: Int, message: String?) {
        LoginCore.instance.callback?.run {
            loginFail(code, message)
        }
    }
}
