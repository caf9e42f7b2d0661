package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/**
 * Issue 6: a second doLogin logs in from the history with the stored token. Issue 21: once the
 * account is cancelled in the user center, that login shows the pending-deletion notice, whose
 * cancel ends the login.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryLoginJobTest {

    private static void enterFromHistory(HostSession host) throws Exception {
        assertEquals("WeChat", ((TextView) host.find("tv_record_account")).getText().toString());
        host.exec("wait 1000");   // the button ignores a second tap within 800 ms
        host.exec("tap lyLoginHistory_loginTv");
    }

    @Test
    public void historyLogsInWithTheTokenAndACancelledAccountsNoticeCanEndIt() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("config config_enable_account_cancellation 1");
            host.consentAndInit();
            host.exec("doLogin cb");
            Jobs.tapProvider(host, "wx");   // WeChat: a login kept by token
            host.exec("tap button1");
            String first = Jobs.session();
            host.exec("doLogin cb");
            enterFromHistory(host);
            String second = Jobs.session();
            assertNotEquals(first, second);
            assertEquals(2, host.shownWindows().size());   // the game and the floating logo

            Jobs.cancelAccount(host);
            host.exec("doLogin cb");
            enterFromHistory(host);
            // Pending deletion: the notice's cancel ends this login
            host.exec("tap lyAccountNotice_cancel_tv");
            assertEquals("{\"msg\":\"cancelled\",\"content\":\"\"}", HostSession.lastMessage("OnLogin"));
            assertEquals(1, host.shownWindows().size());
        }
    }
}
