/*
 * Logs in as a device guest and checks that the guest-id page shows the uid the backend issued,
 * that the game's OnLogin resolves to that uid, and that after logout the quick-login page names
 * the saved entry "guest" followed by the uid.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 8: guest login from the login page. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginJobTest {
    @Test
    public void guestLoginShowsTheGuestIdAndEntersAsTheGuest() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.consentAndInit();
            host.exec("doLogin cb");
            Jobs.tapGuest(host);
            // No other login has run, so the first session uid the backend recorded comes from the
            // guest tap.
            String guestUid = host.backend.sessionUids.values().iterator().next();
            assertEquals(guestUid, ((TextView) host.find("tv_guest_id")).getText().toString());
            host.exec("tap join_game");
            Jobs.onLogin(host);
            assertEquals(guestUid, Jobs.loggedInUid(host));
            // The quick-login page names the guest's entry by the account's name.
            host.exec("doLogout u1");
            host.exec("doLogin cb");
            assertEquals("guest" + guestUid, ((TextView) host.find("tv_record_account")).getText().toString());
        }
    }
}
