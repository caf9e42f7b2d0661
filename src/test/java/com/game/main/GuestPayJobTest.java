package com.game.main;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import backend.PayRoutes;
import host.HostSession;

/**
 * A guest (guest icon on the login screen) with guest pay off in the server config gets the e-mail
 * upgrade screen instead of pay: no SDK order, no OnPay.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestPayJobTest {
    @Test
    public void guestWithGuestPayOffGetsTheUpgrade() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes.of(host.backend).commonConfig.put("guest_pay", 0);
            host.consentAndInit();
            host.exec("doLogin cb");
            ((ViewGroup) host.find("ll_login_type")).getChildAt(0).performClick();
            host.settle();
            host.exec("tap join_game");
            assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
            host.exec("doPay {\"amount\":\"6\",\"orderId\":\"o5\",\"productName\":\"Gems\",\"productId\":\"p1\","
                + "\"userId\":\"u1\",\"userName\":\"n\"}");
            host.find("lyGuestUpgradeMail_nextTv");
            assertNull(HostSession.lastMessage("OnPay"));
            assertTrue(PayRoutes.of(host.backend).orders.isEmpty());
        }
    }
}
