/*
 * Checks that pay is held at AgeCheckDialog when the union settings are verifyMode 2 and
 * verifyLimitLevel 1. After an adult name and ID number are submitted, exactly one order appears,
 * and the player's session is in the verified set.
 */
package com.game.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.UnionRoutes;
import host.HostSession;

/** Issue 8: the server asks for an age check before pay; once passed, the pay goes on. */
@RunWith(RobolectricTestRunner.class)
public class AgeCheckPayJobTest {
    @Test
    public void payWaitsForTheAgeCheck() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            UnionRoutes union = UnionRoutes.of(host.backend);
            host.exec("union verifyMode 2");
            host.exec("union verifyLimitLevel 1");
            host.exec("account alice secret1");
            host.consentAndInit();
            Jobs.login(host, "alice", "secret1");
            Jobs.onLogin(host);
            host.exec(Jobs.PAY);
            host.find("et_age_check_name");
            // Checked after the form has appeared, showing that the pay is held rather than sent.
            assertTrue(union.orders.isEmpty());
            host.exec("type et_age_check_name Alice");
            host.exec("type et_age_check_id " + Jobs.idNumber(1990));
            host.exec("tap btn_age_check_submit");
            Jobs.until(host, () -> union.orders.size() == 1);
            // Takes the first stored session, which is this test's only login.
            assertTrue(union.verified.contains(union.sessions.values().iterator().next()));
        }
    }
}
