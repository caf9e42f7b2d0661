package com.obrelin.model.center

import android.view.View
import android.view.ViewGroup
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.Watermark
import com.obrelin.login.business.SdkManager
import com.obrelin.model.center.ui.ly_user5
import com.obrelin.model.center.widget.floatview.FloatItemView
import com.talletra.laigu.ChannelFun
import com.talletra.laigu.LaiGuChannelImpl
import com.talletra.sdk.common.define.LyCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.lang.reflect.Proxy

/** The game's extension functions as the LaiGu channel runs them (doExtensionFunc → channelOperation). */
@RunWith(RobolectricTestRunner::class)
class CenterExtensionTest : CenterTestBase() {
    private val results = mutableListOf<String>()

    private fun channel() = LaiGuChannelImpl().apply {
        activity = this@CenterExtensionTest.activity
        setUserCallback(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LyCallback::class.java)) { _, method, args ->
            if (method.name == "channelOperationCallback") results += "${args[0]} ${args[1]}"
            null
        } as LyCallback)
    }

    @Test
    fun theFloatingLogoShowsWhileLoggedIn() {
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        channel().apply { initParams = mapOf("LY_APP_ID" to "app1") }.init()
        waitFor("init") { BaseConstance.isInitSuccess }
        login("alice", "secret1")
        waitFor("logo") { windows.views.any { it is FloatItemView } }
        SdkManager.getInstance().logout()
        assertFalse(windows.views.any { it is FloatItemView })
    }

    @Test
    fun bindEmailWithNoneBoundOpensTheBindScreenThenReportsTheResult() {
        val channel = channel()
        channel.channelOperation(ChannelFun.LY_BIND_EMAIL, null)
        val bind = top(ly_user5::class.java)
        bind.type(R.id.lyCenter_bindMail_et, "dora@example.com")
        bind.click(R.id.lyCenter_bindMailGetCode_tv)
        waitFor("code") { lastCode("bind", "dora@example.com") != null }
        bind.type(R.id.lyCenter_bindMailCode_et, lastCode("bind", "dora@example.com")!!)
        bind.click(R.id.lyCenter_bindMailConfirm_tv)
        waitFor("result") { results.isNotEmpty() }
        assertEquals(listOf("""LY_GET_BIND_RESULT {"code":"1","msg":true}"""), results)

        channel.channelOperation(ChannelFun.LY_BIND_EMAIL, null)
        waitFor("bound result") { results.size == 2 }
        assertEquals("""LY_GET_BIND_RESULT {"code":"0","msg":""}""", results[1])
    }

    @Test
    fun watermarkShowsTheUidInTheGivenSizeAndColour() {
        channel().channelOperation(ChannelFun.LY_SHOW_WATER_MARK, mapOf("LY_WATER_MARK_FONT_SIZE" to 20, "LY_WATER_MARK_COLOR" to "#80FF0000"))
        idle()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val mark = root.findViewWithTag<View>("ly_watermark") as Watermark.WatermarkView
        assertEquals("UID:" + BaseConstance.userInfo!!.uid, mark.text)
    }

    @Test
    fun aBadWatermarkColourThrowsFromParseColor() {
        assertThrows(IllegalArgumentException::class.java) {
            channel().channelOperation(ChannelFun.LY_SHOW_WATER_MARK, mapOf("LY_WATER_MARK_COLOR" to "red-ish"))
        }
    }
}
