/*
 * Logs in and sends a sandbox doPay order, then confirms the result page. It checks both the OnPay
 * message and that the backend marked the order paid.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.PayRoutes;
import host.HostSession;

/** Unity's doPay in sandbox mode after login: the order completes at once and OnPay reports success. */
@RunWith(RobolectricTestRunner.class)
public class SandboxPayJobTest {
    @Test
    public void sandboxPaySucceeds() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            Jobs.login(host);
            // isSandBox 1 selects the sandbox path, which completes the order at once.
            host.exec("doPay {\"amount\":\"6\",\"orderId\":\"o1\",\"productName\":\"Gems\",\"productId\":\"p1\","
                + "\"userId\":\"u1\",\"userName\":\"n\",\"isSandBox\":\"1\"}");
            host.exec("tap lyPayResult_confirm_tv");
            assertEquals("{\"msg\":\"success\",\"content\":\"\"}", HostSession.lastMessage("OnPay"));
            // This doPay is the only order the backend holds here, so the first value is that
            // order.
            assertTrue(PayRoutes.of(host.backend).orders.values().iterator().next().paid);
        }
    }
}
