/*
 * Robolectric tests of the login-history functions in this package. The history is stored encoded
 * under the HISTORY_LOGIN_NEW_DATA preference, with a move-over from the older preference store.
 * setUp gives BaseConstance an activity, marks init as done and removes the stored key, so each
 * test starts with an empty history. tearDown resets both flags. Reads are checked with
 * getHistoryData, either the whole list or one username, and through the historyData property.
 */
package com.obrelin.provider.common

import android.app.Activity
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.OldAppPrefsUtils
import com.obrelin.wb.util.LYSDKLayoutTool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginHistoryTest {

    @Before
    fun setUp() {
        BaseConstance.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseConstance.isInitSuccess = true
        // Removing the key drops history that an earlier test saved in the same preferences.
        AppPrefsUtils.remove("HISTORY_LOGIN_NEW_DATA")
    }

    @After
    fun tearDown() {
        BaseConstance.isInitSuccess = false
        BaseConstance.activity = null
    }

    private fun record(name: String, type: Int, token: String = "t-$name") =
        LoginHistoryData(name, "pw", token, "", 1L, type)

    /**
     * Each record becomes "username/type/isLastLogin", so order, replacement and the last-login
     * flag are checked in one comparison.
     */
    private fun names() = getHistoryData()!!.map { "${it.username}/${it.type}/${it.isLastLogin}" }

    @Test
    fun newestFirstOnePerUsernameOrThirdPartyType() {
        saveAddHistory(record("alice", 1))
        saveAddHistory(record("bob", 2))
        saveAddHistory(record("g1", 5))
        saveAddHistory(record("alice", 3))
        saveAddHistory(record("g2", 5))
        // Trace: alice/3 replaces alice/1 (same username), and g2/5 replaces g1/5 (same type 5).
        // The list is newest first, and only the newest entry, g2, is flagged last login.
        assertEquals(listOf("g2/5/true", "alice/3/false", "bob/2/false"), names())
    }

    @Test
    fun storedEncodedAndITokenOverridesToken() {
        saveAddHistory(LoginHistoryData("carol", "pw", "old", "inner", 1L, 1))
        val stored = AppPrefsUtils.getString("HISTORY_LOGIN_NEW_DATA")
        // The stored string is not plain JSON. Decoding it with LYSDKLayoutTool.d gives JSON
        // containing "carol".
        assertEquals(true, LYSDKLayoutTool.d(stored, 0)!!.contains("\"carol\""))
        // The record saved "inner" in its fourth field, and reading it back returns that as token
        // in place of "old".
        assertEquals("inner", getHistoryData("carol")!!.token)
    }

    @Test
    fun deleteAndClearToken() {
        saveAddHistory(record("alice", 1))
        saveAddHistory(record("bob", 1))
        clearToken("alice")
        // clearToken blanks only the token; the password "pw" stays.
        assertEquals("", getHistoryData("alice")!!.token)
        assertEquals("pw", getHistoryData("alice")!!.password)
        deleteHistoryData(record("bob", 1))
        assertEquals(listOf("alice/1/false"), names())
        deleteHistoryData(record("alice", 1))
        // Deleting the last record leaves an empty stored string, and getHistoryData then returns
        // null rather than an empty list.
        assertEquals("", AppPrefsUtils.getString("HISTORY_LOGIN_NEW_DATA"))
        assertNull(getHistoryData())
    }

    @Test
    fun legacyRecordMovesToNewStore() {
        // The legacy JSON is encoded with LYSDKLayoutTool.e and stored under the old key in the
        // old preferences.
        val legacy = LYSDKLayoutTool.e("""[{"username":"old","password":"p","token":"t","iToken":"","time":1,"type":1,"isLastLogin":true}]""".toByteArray())
        OldAppPrefsUtils.putString("key_login_record", legacy)
        // Reading historyData moves the record: the old key becomes empty, and the same encoded
        // string appears in the new store.
        assertEquals("old", historyData?.get(0)?.username)
        assertEquals("", OldAppPrefsUtils.getString("key_login_record"))
        assertEquals(legacy, AppPrefsUtils.getString("HISTORY_LOGIN_NEW_DATA"))
    }

    @Test
    fun historyHiddenUntilInitDone() {
        saveAddHistory(record("alice", 1))
        BaseConstance.isInitSuccess = false
        assertNull(getHistoryData())
        // Clearing before init is done leaves the hidden records as they are
        clearTokenAndPassword("alice")
        clearToken("alice")
        BaseConstance.isInitSuccess = true
        // Once init is marked done again, the token that was cleared before init is still
        // "t-alice".
        assertEquals("t-alice", getHistoryData("alice")!!.token)
    }
}
