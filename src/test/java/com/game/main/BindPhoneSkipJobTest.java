/*
 * Checks the optional bind-phone step with need_bind_phone 2. The login waits at the prompt
 * without an OnLogin. Tapping the no-bind row reports success to the game, the account's phone
 * stays empty, and the game window and the floating logo remain.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import host.HostSession;

/** The bind-phone prompt with skipping allowed (need_bind_phone other than 0 and 1). */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneSkipJobTest {

    @Test
    public void skipBindingWhenAllowed() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            host.exec("config need_bind_phone 2");
            AccountRoutes.Account hugo = accounts.createAccount("hugo", "secret1");
            host.consentAndInit();
            Jobs.login(host, "hugo", "secret1");
            assertNull(HostSession.lastMessage("OnLogin"));
            host.exec("tap ll_bind_phone_no_bind_parent");
            assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
            assertEquals("", hugo.phone);
            assertEquals(2, host.shownWindows().size());   // the game and the floating logo
        }
    }
}
