/*
 * Continues a login that had to initialise its channel first.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.extension.EnumInterface

internal class ChannelLoginInitSucceed(val type: EnumInterface, val loginParams: Any?, val loginCore: LoginCore) :
    () -> Unit {
    override fun invoke() {
        ObjectManager.instance.getMiddleware(type)?.login(loginParams, LoginCore.loginCallback(loginCore))
    }
}
