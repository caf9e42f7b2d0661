package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.UnionRoutes;
import host.HostSession;

/**
 * doPay with a string that is not JSON (the platform logs it, Unity hears nothing), or without an
 * amount (the union server refuses the order with its code 3, which OnPay reports).
 */
@RunWith(RobolectricTestRunner.class)
public class BadPayRequestJobTest {
    @Test
    public void invalidJsonOrMissingAmount() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            Jobs.login(host);
            host.exec("doPay {amount:6");
            assertNull(HostSession.lastMessage("OnPay"));
            host.exec("doPay {\"orderId\":\"o4\",\"productName\":\"Gems\",\"productId\":\"p1\",\"userId\":\"u1\"}");
            assertEquals("{\"msg\":\"failed\",\"content\":\"3\"}", HostSession.lastMessage("OnPay"));
            assertTrue(UnionRoutes.of(host.backend).orders.isEmpty());
            assertFalse(host.activity.isFinishing());
        }
    }
}
