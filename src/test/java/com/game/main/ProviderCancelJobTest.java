/*
 * Starts a provider sign-in from the login screen and cancels it, then checks that the login type
 * row is still shown and no OnLogin was sent.
 */
package com.game.main;

import static org.junit.Assert.assertNull;

import host.HostSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: a cancelled provider sign-in leaves the player on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ProviderCancelJobTest {
    @Test
    public void cancelledSignInStaysOnTheLoginScreen() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.consentAndInit();
            host.exec("doLogin cb");
            Jobs.tapProvider(host, "line");
            // button2 is the dialog's negative button, which cancels the sign-in.
            host.exec("tap button2");
            host.find("ll_login_type");
            assertNull(HostSession.lastMessage("OnLogin"));
        }
    }
}
