package com.game.main;

import static org.junit.Assert.assertNull;

import host.HostSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11: with no number set, doLogin goes straight to SMS login. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNoNumberJobTest {
    @Test
    public void withNoNumberDoLoginOpensSmsLogin() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            // Phone registration mode, where login would try one-click first
            host.exec("config config_register_type 1");
            host.consentAndInit();
            host.exec("doLogin cb");
            host.find("ds_sms_login_account_et");
            assertNull(HostSession.lastMessage("OnLogin"));
        }
    }
}
