/*
 * Tests web payment. Once init has set a pay domain, channelWPay opens a browser intent to the
 * union h5pay page with the order as query parameters and a return scheme built from the package
 * name. WPayCallbackActivity takes the return link, reports success or failure, and finishes. The
 * DSH5PayManager dialog turns a result link seen by its WebView into a pay result and the back key
 * into payCancel.
 */
package com.talletra.sdk.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import com.obrelin.login.business.ui.waitFor
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.ex.wpDomain
import com.talletra.sdk.common.manager.DSH5PayManager
import com.talletra.sdk.common.pay.WPayCallbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebPayTest : CoreTestBase() {

    /**
     * The notify URL holds "?" and "&", so reading it back unchanged shows it was encoded into the
     * pay link.
     */
    private val pay = mapOf(
        "CHANNEL_APP_ORDER_ID" to "o9", "CHANNEL_PRODUCT_ID" to "gem", "CHANNEL_PRODUCT_NAME" to "Gem pack",
        "CHANNEL_AMOUNT" to "600", "CHANNEL_NOTIFY_URL" to "https://game.test/n?a=1&b=2"
    )

    @Test
    fun channelWPayOpensPayPage() {
        init()
        // startCore sets the domain to null, and init sets it asynchronously.
        waitFor { wpDomain != null }
        DSChannelManager.instance.channelWPay(pay)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        val url = opened.data!!
        // The page path sits on the union server URL, with note, appId and productId leading the
        // query.
        assertTrue(url.toString().startsWith("${server.url()}union/h5pay?note=o9&appId=app1&productId=gem"))
        assertEquals("Gem pack", url.getQueryParameter("productName"))
        assertEquals("600", url.getQueryParameter("totalFee"))
        assertEquals("zh", url.getQueryParameter("region"))
        assertEquals("https://game.test/n?a=1&b=2", url.getQueryParameter("callbackUrl"))
        // The return scheme is the package name, with host dsunion and path pback.
        assertEquals("${activity.packageName}://dsunion/pback", url.getQueryParameter("scheme"))
    }

    @Test
    fun blankPayDomainFails() {
        init()
        // A domain of only whitespace is treated as missing, giving code 18304.
        wpDomain = " "
        DSChannelManager.instance.channelWPay(pay)
        assertTrue(await("payFail").startsWith("payFail:18304"))
    }

    @Test
    fun returnLinkReportsPayResult() {
        init()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("com.syrador.official://dsunion/pback?state=1"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val declared = activity.packageManager.queryIntentActivities(link, 0).map { it.activityInfo.name }
        // The manifest routes the return link to WPayCallbackActivity alone.
        assertEquals(listOf(WPayCallbackActivity::class.java.name), declared)

        val pkg = activity.packageName
        waitFor { wpDomain != null }
        DSChannelManager.instance.channelWPay(pay)
        open("$pkg://dsunion/pback?state=1")
        // state=1 reports success with the whole return link.
        assertEquals("paySuccess:$pkg://dsunion/pback?state=1", await("paySuccess"))
        DSChannelManager.instance.channelWPay(pay)
        open("$pkg://dsunion/pback?state=-1&code=5&msg=x")
        // A negative state reports the link's code and msg.
        assertEquals("payFail:5:x", await("payFail"))
        open("other.app://dsunion/pback?state=1")
        // A link on another scheme is refused with code 18304.
        assertTrue(await("payFail").startsWith("payFail:18304"))
        // The callback activity does not replace the core's current activity.
        assertSame(activity, core.currentActivity())
    }

    private fun open(link: String) {
        val returned = Robolectric.buildActivity(WPayCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            .setup().get()
        // The callback activity finishes itself during setup.
        assertTrue(returned.isFinishing)
    }

    @Test
    fun payDialogReportsResultLinkAndBackKey() {
        init()
        val page = DSH5PayManager().apply { arguments = Bundle().apply { putString("url", "https://pay.test/h5") } }
        page.show(activity.fragmentManager, "h5pay")
        idle()
        val web = page.dialog!!.findViewById<WebView>(R.id.web_sdk_agreement)
        // The client consumes the result link and reports its code and msg.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://pay?result=fail&code=7&msg=x"))
        assertEquals("payFail:7:x", await("payFail"))
        page.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The back key adds only payCancel; payFail was already taken by await.
        assertEquals(listOf("payCancel"), results.filter { it.startsWith("pay") })
    }
}
