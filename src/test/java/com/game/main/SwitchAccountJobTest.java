/*
 * Logs in, switches account from the user center and checks the logout reason. It then logs back
 * in from the history page and expects a new successful OnLogin message.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Switch account in the center logs out (OnLogout) and the next login offers the last account again. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountJobTest {
    @Test
    public void switchAccountLogsOutAndAsksForALogin() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            Jobs.login(host);
            String first = HostSession.lastMessage("OnLogin");
            host.exec("showUserCenter u1");
            host.exec("taptext Switch account");
            // The right button of the common dialog confirms the switch.
            host.exec("tap ly_common_dialog_right");
            assertEquals("COMMAND", HostSession.lastMessage("OnLogout"));
            host.exec("doLogin cb");
            host.exec("tap lyLoginHistory_loginTv");
            String again = HostSession.lastMessage("OnLogin");
            // The reply must differ from the first login's reply, showing that a fresh login took
            // place and the old message was not read again.
            assertTrue(again.startsWith("{\"msg\":\"success\"") && !again.equals(first));
        }
    }
}
