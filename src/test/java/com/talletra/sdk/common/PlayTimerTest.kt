/*
 * Tests anti-addiction limits for minors through server settings. With a three-second daily
 * allowance, the logged-in minor gets an addiction dialog fragment, timed messages for one and
 * zero seconds left and game time events, and confirming the last message logs out with NO_TIME. A
 * minor with no time left sees the workday limit message, and confirming it fails the login with
 * code 18302.
 */
package com.talletra.sdk.common

import android.app.AlertDialog
import android.content.DialogInterface
import com.game.main.Jobs
import com.obrelin.login.business.ui.waitFor
import com.talletra.sdk.common.event.EventCenter
import com.talletra.sdk.common.ui.AddictionDialog
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@Suppress("DEPRECATION")
class PlayTimerTest : CoreTestBase() {

    /** A minor whose allowed daily window is around the present time. */
    private fun minor(uid: String) {
        union.minorUids.add(uid)
        Jobs.playWindow(union, -1, 1)
    }

    /**
     * Dialogs are picked by exact message text among every shown AlertDialog, so duplicates show
     * up in the count.
     */
    private fun dialogs(text: String) = ShadowDialog.getShownDialogs()
        .filterIsInstance<AlertDialog>().filter { shadowOf(it).message.toString() == text }

    @Test
    fun timerWarnsOnceThenLogsOutWhenTimeIsUp() {
        val events = CopyOnWriteArrayList<String>()
        EventCenter.instance.register(object : EventCenter.EventListener {
            override fun onEvent(eventModel: EventCenter.EventModel) {
                events.add(eventModel.eventName())
            }
        })
        minor("u5")
        // Three daily seconds let the allowance run out within the test's wait.
        union.minorDailySeconds = 3
        union.tips = 2
        union.interval = 1
        login("u5")
        // Logging in as a minor adds the AddictionDialog fragment, found by its class name tag.
        assertNotNull(activity.fragmentManager.findFragmentByTag(AddictionDialog::class.java.name))

        // The message template's "XX" is filled in with the seconds left.
        val finished = activity.getString(R.string.antiaddiction_timeLeft).replace("XX", "0")
        waitFor { dialogs(finished).isNotEmpty() }
        // Exactly one dialog for one second left: that warning is not repeated.
        assertEquals(1, dialogs(activity.getString(R.string.antiaddiction_timeLeft).replace("XX", "1")).size)
        assertTrue(events.count { it == "EVENT_POST_GAME_TIME" } >= 3)
        assertTrue(events.contains("EVENT_POST_GAME_INTERVAL"))
        // The server's remaining time for this player reaches zero.
        waitFor { union.remain["oid_u5"] == 0 }

        dialogs(finished).single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("logout:NO_TIME", await("logout"))
    }

    @Test
    fun minorWithoutTimeLeftCannotLogIn() {
        minor("u6")
        // The allowance is gone before login starts.
        union.remain["oid_u6"] = 0
        init()
        server.sessionUids["sdk-u6"] = "u6"
        TestMiddleware.channelSession = "sdk-u6"
        // login() would wait for loginSuccess, which never arrives here, so the steps are done
        // directly.
        com.talletra.sdk.common.core.DSChannelManager.instance.channelLogin(TestChannel.TEST, null)
        val limit = activity.getString(R.string.antiaddiction_workdayLimit)
        waitFor { dialogs(limit).isNotEmpty() }
        dialogs(limit).single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("loginFail:18302:$limit", await("loginFail"))
    }
}
