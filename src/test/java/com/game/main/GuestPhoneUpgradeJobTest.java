package com.game.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obrelin.base.common.BaseConstance;

import backend.AccountRoutes;
import host.HostSession;

/** Issue 8: in phone registration mode a guest who may not pay upgrades by phone, then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class GuestPhoneUpgradeJobTest {
    @Test
    public void guestUpgradedByPhoneLogsInWithThePhoneAndPassword() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String phone = "13800000008";
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            host.exec("config guest_pay 0");
            host.consentAndInit();
            String guestUid = Jobs.guestLogin(host);
            // Phone registration mode offers no guest icon, so the guest came in under e-mail mode
            // and the server's config turns to phone mode (as the app reads it on its next start).
            BaseConstance.respModel.getCommon_config().setConfig_register_type(1);
            host.exec(Jobs.PAY);
            host.exec("type lyGuestUpgradePhone_inputPhoneEt " + phone);
            host.exec("tap lyGuestUpgradePhone_nextTv");
            host.exec("type v_edittext " + accounts.lastCode("upgrade", phone));
            Jobs.finishUpgrade(host, guestUid, "secret8");
            host.exec("tap ll_login_check_account");
            host.exec("tap cb_sdk_agreement");
            Jobs.enter(host, phone, "secret8");
            assertEquals(guestUid, Jobs.uidOfNextLogin(host));
        }
    }
}
