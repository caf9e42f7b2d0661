/*
 * Tests one-click login in phone registration mode against an account whose phone matches the
 * number set for this machine. The one-click page shows the number masked, and its other-login
 * button opens SMS login without logging in. A second doLogin confirms one-click and then the
 * privacy pop-up, which logs into that account.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import backend.AccountRoutes;
import host.HostSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11: one-click login with this machine's number set, from Unity's doLogin. */
@RunWith(RobolectricTestRunner.class)
public class PhoneOneClickJobTest {
    @Test
    public void oneClickLogsInToTheNumbersAccountAndOtherLoginOpensSmsLogin() throws Exception {
        // The property is set before the session opens, and the finally block clears it so it does
        // not carry into other tests.
        System.setProperty("standin.phone_number", "13800138000");
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            AccountRoutes.Account owner = accounts.createAccount("13800138000", "");
            owner.phone = "13800138000";
            // Phone registration mode: login tries one-click first
            host.exec("config config_register_type 1");
            host.consentAndInit();
            host.exec("doLogin cb");
            // Masking keeps the first three and last four digits, so 13800138000 shows as
            // 138****8000.
            assertEquals("138****8000", ((android.widget.TextView) host.find("text1")).getText().toString());
            host.exec("tap button2");
            host.find("ds_sms_login_account_et");
            assertNull(HostSession.lastMessage("OnLogin"));

            // Back leaves the SMS page so that doLogin can open the one-click page again.
            host.exec("back");
            host.exec("doLogin cb");
            host.exec("tap button1");
            // The privacy box is unticked: its pop-up asks first
            host.exec("tap button1");
            assertEquals(owner.uid, Jobs.loggedInUid(host));
        } finally {
            System.clearProperty("standin.phone_number");
        }
    }
}
