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
            accounts.commonConfig.put("guest_pay", 0);
            host.consentAndInit();
            host.exec("doLogin cb");
            Jobs.tapGuest(host);
            host.exec("tap join_game");
            String guestUid = Jobs.uidOfNextLogin(host);
            host.exec(Jobs.PAY);
            Jobs.await(host, "lyGuestUpgradeMail_mailInputEt");
            assertNull(HostSession.lastMessage("OnPay"));
            assertTrue(PayRoutes.of(host.backend).orders.isEmpty());
            host.exec("type lyGuestUpgradeMail_mailInputEt g@example.com");
            host.exec("tap lyGuestUpgradeMail_SendCodeTv");
            Jobs.until(host, () -> accounts.lastCode("upgrade", "g@example.com") != null);
            host.exec("type lyGuestUpgradeMail_CodeEt " + accounts.lastCode("upgrade", "g@example.com"));
            host.exec("tap lyGuestUpgradeMail_nextTv");
            Jobs.await(host, "ilong_reg_pwd");
            host.exec("type ilong_reg_pwd secret9");
            host.exec("type ilong_reg_pwd_check secret9");
            Jobs.clearMessages();
            host.exec("tap ilong_onkey_regist_finished");
            assertEquals(guestUid, Jobs.uidOfNextLogin(host));
            host.exec("doLogout u1");
            Jobs.clearMessages();
            host.exec("doLogin cb");
            Jobs.await(host, "lyLoginHistory_other_Tv");
            host.exec("tap lyLoginHistory_other_Tv");
            Jobs.enter(host, "g@example.com", "secret9");
            assertEquals(guestUid, Jobs.uidOfNextLogin(host));
        }
    }
}
