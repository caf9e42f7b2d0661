package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 20: a guest with under a minute left logs in with an account from the guest page. */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountLoginJobTest {
    @Test
    public void accountLoginFromTheGuestPageEndsTheGuestCountdown() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("account ola fern2468");
            host.exec("config time_limit_guest 1");
            host.exec("accounts guestPlaySeconds 55");
            host.exec("accounts guestTipsSeconds 0");
            host.consentAndInit();
            host.exec("doLogin cb");
            Jobs.tapGuest(host);
            host.exec("tap ilong_go_into_game_btn");   // "Account login"
            Jobs.enter(host, "ola", "fern2468");
            Jobs.session();
            Thread.sleep(6000);   // past the guest countdown's next tick
            host.settle();
            assertNull(HostSession.toastText());
            assertEquals(2, host.shownWindows().size());   // the game and the floating logo
        }
    }
}
