package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import host.HostSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: link a provider in the user center's account management, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderLinkJobTest {
    @Test
    public void linkedProviderLogsInToTheSameAccount() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("account alice secret1");
            host.consentAndInit();
            host.exec("doLogin cb");
            host.exec("type ds_login_account_input_account_et alice");
            host.exec("type ds_login_account_input_pwd_et secret1");
            host.exec("tap ds_login_account_tv");
            String alice = JobSteps.loggedInUid(host);

            host.exec("showUserCenter u1");
            JobSteps.tapRow(host, "Account management");
            JobSteps.tapRow(host, "Google");
            host.exec("tap button1");
            // The Google row now shows it bound
            assertNotNull(JobSteps.withText(host.find("rv_third_login"), "Bound"));
            host.exec("tap ly_app_bar_close");

            host.exec("doLogout u1");
            host.exec("doLogin cb");
            host.exec("tap lyLoginHistory_other_Tv");
            JobSteps.tapProvider(host, "google");
            host.exec("tap button1");
            assertEquals(alice, JobSteps.loggedInUid(host));
        }
    }
}
