/*
 * Unit checks for the base library's helpers against a Robolectric activity held in BaseConstance.
 * They cover phone and mail masking, two-decimal amounts, server strings with a resource fallback,
 * input checks that toast on refusal, keyed throttling, and map storage in app prefs. The activity
 * is set before each test and cleared after it, together with the language and the server's
 * English strings, since these globals outlive a test.
 */
package com.obrelin.base

import android.app.Activity
import com.obrelin.base.baselibrary.R
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ServerLanguageConfig
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ThrottleUtil
import com.obrelin.base.utils.VerifyUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseUtilsTest {

    @Before
    fun setUp() {
        BaseConstance.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        BaseConstance.activity = null
        BaseConstance.currentLanguage = LanguageType.CHINESE
        ServerLanguageConfig.languageBean?.en = null
    }

    @Test
    fun masksPhoneAndMail() {
        assertEquals("123****8901", FormatUtils.formatPhone("12345678901"))
        // Seven digits are returned as given, unmasked.
        assertEquals("1234567", FormatUtils.formatPhone("1234567"))
        assertEquals("abc****com", FormatUtils.formatMail("abcd@x.com"))
        // A 33-character address comes out 20 characters long.
        assertEquals(20, FormatUtils.formatMail("averyveryverylongname@example.com").length)
    }

    @Test
    fun largeAmountsKeepPlainTwoDecimals() {
        // Double.toString would give 1.23456789E7 here, but the result must stay in plain notation
        // with two decimals.
        assertEquals("12345678.90", FormatUtils.setDoubleRoundTwo(12345678.9))
        assertEquals("30000000.00", FormatUtils.setDoubleRoundTwo(30000000.0))
    }

    @Test
    fun serverStringWinsElseResource() {
        BaseConstance.currentLanguage = LanguageType.ENGLISH
        ServerLanguageConfig.languageBean?.en = mutableMapOf("SDK_GLOBLE_NEXT" to "Go on")
        assertEquals("Go on", FormatUtils.getNextString())
        // There is no server entry for the confirm key, so the resource string is used.
        assertEquals(BaseConstance.activity!!.getString(R.string.ds_sdk_text_confirm), FormatUtils.getConfirmString())
        BaseConstance.activity = null
        // With no activity the resource cannot be read, and the result is empty.
        assertEquals("", FormatUtils.getConfirmString())
    }

    @Test
    fun verifyRulesToastOnReject() {
        assertTrue(VerifyUtils.verifyPhone("13800138000"))
        assertTrue(VerifyUtils.verifyMailCodePassword("a.b@mail.com", "123456", "secret1"))
        assertTrue(VerifyUtils.isMail("x@y.jp"))
        // Accepted input shows no toast.
        assertNull(ShadowToast.getLatestToast())
        assertFalse(VerifyUtils.verifyPhoneCode("1380013800", "1234"))
        assertFalse(VerifyUtils.verifyPhoneCode("13800138000", "12"))
        assertFalse(VerifyUtils.verifyPassword("12345"))
        assertFalse(VerifyUtils.isMail("no-at.example.com"))
        // There are four rejections above but only three toasts, so not every rejecting check
        // shows one.
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun throttleSuppressesRepeatsWithinInterval() {
        var runs = 0
        // executeWithKey returns the block's result, which here is the new count.
        assertEquals(1, ThrottleUtil.executeWithKey("k", 60_000) { ++runs })
        // A second call on k within 60 seconds is skipped and returns null, so runs stays 1.
        assertNull(ThrottleUtil.executeWithKey("k", 60_000) { ++runs })
        // Another key has its own timer, so this call runs and the count becomes 2.
        assertEquals(2, ThrottleUtil.executeWithKey("other", 60_000) { ++runs })
        ThrottleUtil.clear("k")
        // clear drops the timer for k, so the block runs again and the count becomes 3.
        assertEquals(3, ThrottleUtil.executeWithKey("k", 60_000) { ++runs })
        // The same call site, whose lambda captures runs, again within the interval
        repeat(2) { ThrottleUtil.execute({ ++runs }, 60_000) }
        // Only the first of the two execute calls ran, leaving the count at 4.
        assertEquals(4, runs)
    }

    @Test
    fun prefsMapRoundTripAndBadJson() {
        AppPrefsUtils.putMap("/v2/config", hashMapOf("client_id" to "7", "os" to "android"))
        assertEquals(mapOf("client_id" to "7", "os" to "android"), AppPrefsUtils.getMap("/v2/config"))
        AppPrefsUtils.putString("bad", "{not json")
        // A stored string that is not JSON reads back as an empty map.
        assertEquals(emptyMap<String, String>(), AppPrefsUtils.getMap("bad"))
    }
}
