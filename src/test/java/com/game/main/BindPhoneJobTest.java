/*
 * Checks the mandatory bind-phone step with need_bind_phone 1. A password login gets no OnLogin at
 * first. The test then types a number, requests a code and types the last bind code issued for
 * that number. After confirming, OnLogin reports success, the account holds the phone, and two
 * windows remain.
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

/** Binding a phone before the game when the server's config asks for it (no skip offered). */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobTest {

    @Test
    public void bindPhoneBeforeTheGame() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            host.exec("config need_bind_phone 1");
            // Keeps the account record so its phone can be checked after binding.
            AccountRoutes.Account gina = accounts.createAccount("gina", "secret1");
            host.consentAndInit();
            Jobs.login(host, "gina", "secret1");
            assertNull(HostSession.lastMessage("OnLogin"));
            host.exec("type et_bind_phone 13800000003");
            host.exec("tap bind_send_verify_code_tv");
            host.exec("type bind_verify_code_et " + accounts.lastCode("bind", "13800000003"));
            host.exec("tap tv_bind_phone_login");
            assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
            assertEquals("13800000003", gina.phone);
            assertEquals(2, host.shownWindows().size());   // the game and the floating logo
        }
    }
}
