/*
 * Walks through SMS login in phone registration mode. A short number is refused once the agreement
 * is accepted. A wrong code is refused with a toast and no OnLogin. The code the backend recorded
 * for the number then logs in, with the game and the floating logo shown.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import host.HostSession;

/** SMS login from the start command, with the server in phone registration mode. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginJobsTest {

    @Test
    public void smsLogin() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            host.exec("config config_register_type 1");
            host.consentAndInit();
            host.exec("doLogin cb");
            // The agreement box starts unticked: sending asks for the agreement first.
            host.exec("type ds_sms_login_account_et 1380000");
            host.exec("tap view_verify_code");
            // Accepting the agreement lets the send go on to the number check, which fails.
            host.exec("tap lyLogin_agree_tv");
            assertEquals(host.activity.getString(com.obrelin.login.R.string.ds_sdk_verify_phone_error),
                HostSession.toastText().toString());

            host.exec("type ds_sms_login_account_et 13800000001");
            host.exec("tap view_verify_code");
            // A fixed 000000 code, which the backend turns away with the toast checked below.
            host.exec("type ds_sms_login_code_et 000000");
            host.exec("tap ds_sms_login_tv");
            assertEquals("wrong verification code", HostSession.toastText().toString());
            assertNull(HostSession.lastMessage("OnLogin"));

            // lastCode returns the code the backend issued for login to this number.
            host.exec("type ds_sms_login_code_et " + accounts.lastCode("login", "13800000001"));
            host.exec("tap ds_sms_login_tv");
            assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
            assertEquals(2, host.shownWindows().size());   // the game and the floating logo
        }
    }
}
