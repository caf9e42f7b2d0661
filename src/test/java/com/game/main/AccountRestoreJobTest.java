/*
 * Checks that an account cancelled after logging in must be restored before it can log in again.
 * Once account cancellation is enabled and the account is cancelled, a new login through the
 * history page's other-account entry produces no OnLogin until the restore notice is tapped.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 21: a cancelled account is pending deletion; its login restores it and goes on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRestoreJobTest {

    @Test
    public void cancelledAccountIsRestoredAndLogsIn() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("config config_enable_account_cancellation 1");
            host.exec("account qin jade7531");
            host.consentAndInit();
            Jobs.login(host, "qin", "jade7531");
            Jobs.cancelAccount(host);
            Jobs.clearMessages();
            host.exec("doLogin cb");
            host.exec("tap lyLoginHistory_other_Tv");
            Jobs.enter(host, "qin", "jade7531");
            // No OnLogin yet: the credentials lead to the restore notice instead of into the game.
            assertNull(HostSession.lastMessage("OnLogin"));
            host.exec("tap lyAccountNotice_recover_tv");
            assertEquals("Account restored", String.valueOf(HostSession.toastText()));
            // After the restore toast, Jobs.session finishes the login.
            Jobs.session();
            assertEquals(2, host.shownWindows().size());   // the game and the floating logo
        }
    }
}
