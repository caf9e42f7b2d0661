/*
 * Robolectric tests that drive the SDK through LaiGuChannelImpl the way the game's extension calls
 * reach it. channel() builds a channel on the base's activity with a dynamic-proxy LyCallback,
 * then tests call init or channelOperation on it. Because this extends CenterTestBase, alice is
 * already logged in and events are cleared before each test.
 */
package com.obrelin.model.center

import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.ui.waitFor
import com.obrelin.model.center.widget.floatview.FloatItemView
import com.talletra.laigu.ChannelFun
import com.talletra.laigu.LaiGuChannelImpl
import com.talletra.sdk.common.define.LyCallback
import java.lang.reflect.Proxy
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The game's extension functions as the LaiGu channel runs them (doExtensionFunc → channelOperation). */
@RunWith(RobolectricTestRunner::class)
class CenterExtensionTest : CenterTestBase() {
    private val results = mutableListOf<String>()

    private fun channel() = LaiGuChannelImpl().apply {
        activity = this@CenterExtensionTest.activity
        // The proxy implements every LyCallback method and returns null from all of them. Only
        // channelOperationCallback is recorded, as its first two arguments joined by a space.
        setUserCallback(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LyCallback::class.java)) { _, method, args ->
            if (method.name == "channelOperationCallback") results += "${args[0]} ${args[1]}"
            null
        } as LyCallback)
    }

    @Test
    fun theFloatingLogoShowsWhileLoggedIn() {
        // The shadow window manager lists the views added to the activity's window, which is where
        // the floating logo is looked for.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        channel().apply { initParams = mapOf("LY_APP_ID" to "app1") }.init()
        // Init runs asynchronously, so the test waits for BaseConstance.isInitSuccess before
        // logging in again.
        waitFor("init") { BaseConstance.isInitSuccess }
        login("alice", "secret1")
        waitFor("logo") { windows.views.any { it is FloatItemView } }
        SdkManager.getInstance().logout()
        // There is no wait after logout, so this requires the logo to be removed within the logout
        // call itself.
        assertFalse(windows.views.any { it is FloatItemView })
    }

    @Test
    fun aBadWatermarkColourThrowsFromParseColor() {
        assertThrows(IllegalArgumentException::class.java) {
            // "red-ish" is not a colour Color.parseColor accepts, so its IllegalArgumentException
            // comes out of channelOperation.
            channel().channelOperation(ChannelFun.LY_SHOW_WATER_MARK, mapOf("LY_WATER_MARK_COLOR" to "red-ish"))
        }
    }
}
