package com.game.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import backend.UnionRoutes;
import host.HostSession;

/** Issue 8: a minor by real-name record, outside the hours minors may play, is turned away. */
@RunWith(RobolectricTestRunner.class)
public class MinorHoursJobTest {
    @Test
    public void minorOutsideThePlayHoursIsRefused() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            accounts.commonConfig.put("force_realname", 1);
            AccountRoutes.Account kid = accounts.createAccount("kid", "secret2");
            kid.age = 15;
            kid.verify = 1;
            Jobs.playWindow(UnionRoutes.of(host.backend), 1, 2);
            host.consentAndInit();
            Jobs.login(host, "kid", "secret2");
            String banned = host.activity.getString(com.talletra.sdk.common.R.string.antiaddiction_timeLimit);
            Jobs.until(host, () -> banned.equals(Jobs.dialogMessage(host)));
            assertEquals(null, HostSession.lastMessage("OnLogin"));
            host.exec("tap button1");
            assertEquals("NO_TIME", HostSession.lastMessage("OnLogout"));
        }
    }
}
