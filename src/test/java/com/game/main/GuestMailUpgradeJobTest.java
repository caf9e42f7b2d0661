package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.AccountRoutes;
import backend.PayRoutes;
import host.HostSession;

/**
 * Issue 8: a guest who may not pay upgrades by e-mail, then logs in with it. Also the guest-pay job:
 * a guest with guest pay off gets the upgrade screen, no order and no OnPay.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestMailUpgradeJobTest {
    @Test
    public void guestUpgradedByMailLogsInWithTheMailAndPassword() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            host.exec("config guest_pay 0");
            host.consentAndInit();
            String guestUid = Jobs.guestLogin(host);
            host.exec(Jobs.PAY);
            host.find("lyGuestUpgradeMail_mailInputEt");
            assertNull(HostSession.lastMessage("OnPay"));
            assertTrue(PayRoutes.of(host.backend).orders.isEmpty());
            host.exec("type lyGuestUpgradeMail_mailInputEt g@example.com");
            host.exec("tap lyGuestUpgradeMail_SendCodeTv");
            Jobs.until(host, () -> accounts.lastCode("upgrade", "g@example.com") != null);
            host.exec("type lyGuestUpgradeMail_CodeEt " + accounts.lastCode("upgrade", "g@example.com"));
            host.exec("tap lyGuestUpgradeMail_nextTv");
            Jobs.finishUpgrade(host, guestUid, "secret9");
            Jobs.enter(host, "g@example.com", "secret9");
            assertEquals(guestUid, Jobs.uidOfNextLogin(host));
        }
    }
}
