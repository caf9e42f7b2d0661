/*
 * Marks an account as a verified 15-year-old with forced real names on, and sets the union's play
 * window one to two hours ahead, so the present time falls outside it. Logging in then brings up
 * the anti-addiction time-limit dialog instead of an OnLogin. Confirming the dialog sends OnLogout
 * with "NO_TIME".
 */
package com.game.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 8: a minor by real-name record, outside the hours minors may play, is turned away. */
@RunWith(RobolectricTestRunner.class)
public class MinorHoursJobTest {
    @Test
    public void minorOutsideThePlayHoursIsRefused() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("config force_realname 1");
            host.exec("account kid secret2 age=15 verify=1");
            // Jobs.clock gives HH:mm hours from now, wrapping past midnight; at 14:30 the window
            // is 15:30 to 16:30, so 14:30 lies outside it.
            host.exec("union banStart " + Jobs.clock(1));
            host.exec("union banEnd " + Jobs.clock(2));
            host.consentAndInit();
            Jobs.login(host, "kid", "secret2");
            String banned = host.activity.getString(com.talletra.sdk.common.R.string.antiaddiction_timeLimit);
            // The dialog appears asynchronously, so until polls for up to 20 s comparing its
            // message with the time-limit string.
            Jobs.until(host, () -> banned.equals(Jobs.dialogMessage(host)));
            assertEquals(null, HostSession.lastMessage("OnLogin"));
            host.exec("tap button1");
            assertEquals("NO_TIME", HostSession.lastMessage("OnLogout"));
        }
    }
}
