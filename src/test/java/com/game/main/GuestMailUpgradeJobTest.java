package com.game.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

import backend.AccountRoutes;
import host.HostSession;

/** Issue 8: a guest who may not pay upgrades by e-mail, then logs in with it. */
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
            String guestUid = uidOfNextLogin(host);
            host.exec(Jobs.PAY);
            Jobs.await(host, "lyGuestUpgradeMail_mailInputEt");
            host.exec("type lyGuestUpgradeMail_mailInputEt g@example.com");
            host.exec("tap lyGuestUpgradeMail_SendCodeTv");
            Jobs.until(host, () -> accounts.lastCode("upgrade", "g@example.com") != null);
            host.exec("type lyGuestUpgradeMail_CodeEt " + accounts.lastCode("upgrade", "g@example.com"));
            host.exec("tap lyGuestUpgradeMail_nextTv");
            Jobs.await(host, "ilong_reg_pwd");
            host.exec("type ilong_reg_pwd secret9");
            host.exec("type ilong_reg_pwd_check secret9");
            clearMessages();
            host.exec("tap ilong_onkey_regist_finished");
            assertEquals(guestUid, uidOfNextLogin(host));
            host.exec("doLogout u1");
            clearMessages();
            host.exec("doLogin cb");
            Jobs.await(host, "lyLoginHistory_other_Tv");
            host.exec("tap lyLoginHistory_other_Tv");
            host.exec("type ds_login_account_input_account_et g@example.com");
            host.exec("type ds_login_account_input_pwd_et secret9");
            host.exec("tap ds_login_account_tv");
            assertEquals(guestUid, uidOfNextLogin(host));
        }
    }

    private static void clearMessages() {
        synchronized (UnityPlayer.messages) { UnityPlayer.messages.clear(); }
    }

    private static String uidOfNextLogin(HostSession host) throws Exception {
        Jobs.onLogin(host);
        return JobSteps.loggedInUid(host);
    }
}
