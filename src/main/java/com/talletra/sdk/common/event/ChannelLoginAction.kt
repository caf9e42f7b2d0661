/*
 * Runs a login for one channel type after checking that the channel's middleware exists and has
 * not failed initialization. If that channel is still initializing, the login is rejected with
 * code 18300. Otherwise the middleware logs in directly with LoginCore's login callback. If the
 * middleware is missing or its init failed, the channel is initialized first:
 * ChannelLoginInitSucceed carries the login params forward, and ChannelLoginInitFailed reports a
 * failure.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.extension.EnumInterface
import com.talletra.sdk.common.middle.InitStatus

internal class ChannelLoginAction(val type: EnumInterface, val loginCore: LoginCore, val loginParams: Any?) :
    (Enum<*>) -> Unit {
    override fun invoke(channel: Enum<*>) {
        //判断当前渠道是否已经初始化，没有初始化就初始化

        if (ObjectManager.instance.getMiddleware(type) != null && LoginCore.initStatuses(loginCore)
                .get(type) != InitStatus.INIT_FAIL
        ) {
            //渠道已经初始化
            if (ObjectManager.instance.getMiddleware(type) != null && LoginCore.initStatuses(loginCore)
                    .get(type) == InitStatus.INIT_ING
            ) {
                // A login attempted during initialization is refused, not held back for later.
                loginCore.callback?.loginFail(
                    18300,
                    "Being initialized"
                )
            } else {
                ObjectManager.instance.getMiddleware(type)?.let {
                    it.login(
                        loginParams,
                        LoginCore.loginCallback(loginCore)
                    )
                }
            }
        } else {
            //先初始化，再登录
            LoginCore.initChannel(
                loginCore,
                type,
                LoginCore.initParams(loginCore),
                ChannelLoginInitFailed(loginCore),
                ChannelLoginInitSucceed(type, loginParams, loginCore)
            )
        }
    }
}
