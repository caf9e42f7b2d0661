/*
 * Logs in and binds Google from the user center's account management. It then logs out and signs
 * in with Google through the history page's other methods, expecting the uid of the account it was
 * bound to.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import host.HostSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: link a provider in the user center's account management, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderLinkJobTest {
    @Test
    public void linkedProviderLogsInToTheSameAccount() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String alice = Jobs.login(host);

            host.exec("showUserCenter u1");
            host.exec("taptext Account management");
            host.exec("taptext Google");
            // Confirms the Google sign-in that the binding starts.
            host.exec("tap button1");
            // The Google row now shows it bound
            assertNotNull(HostSession.withText(host.find("rv_third_login"), "Bound"));
            host.exec("tap ly_app_bar_close");

            host.exec("doLogout u1");
            host.exec("doLogin cb");
            // After a login, doLogin opens the history page first, so other methods is tapped to
            // reach the providers.
            host.exec("tap lyLoginHistory_other_Tv");
            Jobs.tapProvider(host, "google");
            host.exec("tap button1");
            assertEquals(alice, Jobs.loggedInUid(host));
        }
    }
}
