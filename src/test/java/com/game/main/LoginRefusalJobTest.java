/*
 * Checks three refusals on the account login page. The enter button stays disabled until both
 * fields hold text. A wrong password shows the "wrong password" toast and sends no OnLogin. On a
 * second doLogin, closing the screen reports a cancelled OnLogin with empty content.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 6: a wrong password, an empty field and closing the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusalJobTest {

    @Test
    public void wrongPasswordEmptyFieldAndClose() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("account alice secret1");
            host.consentAndInit();
            host.exec("doLogin cb");
            host.exec("type ds_login_account_input_account_et alice");
            // With only the account typed, the enter button is off; it turns on once the password
            // field also has text.
            assertFalse(host.find("ds_login_account_tv").isEnabled());
            host.exec("type ds_login_account_input_pwd_et nope123");
            assertTrue(host.find("ds_login_account_tv").isEnabled());
            host.exec("tap ds_login_account_tv");
            assertEquals("wrong password", String.valueOf(HostSession.toastText()));
            // A refused password reports nothing to the game; only a success or a cancel sends
            // OnLogin.
            assertNull(HostSession.lastMessage("OnLogin"));

            host.exec("doLogin cb");
            // iv_close on the freshly opened screen counts as the player giving up, which reaches
            // the game as "cancelled".
            host.exec("tap iv_close");
            assertEquals("{\"msg\":\"cancelled\",\"content\":\"\"}", HostSession.lastMessage("OnLogin"));
        }
    }
}
