/*
 * Turns the guest play limit on with 5 seconds of play and no advance tips, then logs in as a
 * guest. The limit notice appears with the one-hour-limit text, and closing it makes the SDK send
 * OnLogout with "COMMAND".
 */
package com.game.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 8: a guest's limited play time runs out. */
@RunWith(RobolectricTestRunner.class)
public class GuestTimeJobTest {
    @Test
    public void guestWithoutTimeLeftGetsTheNoticeThenIsLoggedOut() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            // All three settings go in before consentAndInit, so the guest session started
            // afterwards runs under them.
            host.exec("config time_limit_guest 1");
            host.exec("accounts guestPlaySeconds 5");
            host.exec("accounts guestTipsSeconds 0");
            host.consentAndInit();
            Jobs.guestLogin(host);
            host.find("iv_guest_limit_close");
            String limit = host.activity.getString(com.obrelin.login.R.string.login_guest_one_hour_limit);
            assertEquals(limit, ((TextView) host.find("tv_guest_limit_content")).getText().toString());
            // The logout is checked only after this tap, since closing the notice is the step that
            // ends the guest's session.
            host.exec("tap iv_guest_limit_close");
            assertEquals("COMMAND", HostSession.lastMessage("OnLogout"));
        }
    }
}
