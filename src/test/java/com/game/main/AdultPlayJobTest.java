/*
 * Checks that an adult passes the forced real-name form at login and then plays on. Both the
 * minorDailySeconds and interval union settings are set to 1, and the ID number is built for birth
 * year 1990.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 8: an adult by real-name record plays on without a play-time limit. */
@RunWith(RobolectricTestRunner.class)
public class AdultPlayJobTest {
    @Test
    public void adultPlaysOn() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("config force_realname 1");
            host.exec("union minorDailySeconds 1");
            host.exec("union interval 1");
            host.exec("account ada secret3");
            host.consentAndInit();
            Jobs.login(host, "ada", "secret3");
            host.exec("type lyRealName_name_et Ada");
            host.exec("type lyRealName_idCard_et " + Jobs.idNumber(1990));
            host.exec("tap lyRealName_submit_tv");
            assertTrue(Jobs.onLogin(host).startsWith("{\"msg\":\"success\""));
            // The addiction dialog's confirm button is absent, so no minor notice appeared at
            // login.
            assertFalse(Jobs.shown(host, "btn_addiction_confirm"));
            Thread.sleep(2500);
            host.exec("wait 60000");
            // Even after the sleep and the 60000 wait, no OnLogout has reached the game and no
            // dialog message shows.
            assertEquals(null, HostSession.lastMessage("OnLogout"));
            assertEquals("", Jobs.dialogMessage(host));
        }
    }
}
