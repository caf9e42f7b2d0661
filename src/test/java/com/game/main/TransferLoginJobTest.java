package com.game.main;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.AccountRoutes;
import host.HostSession;

/** Issue 6: transfer-code login with a UID and code the server issued. */
@RunWith(RobolectricTestRunner.class)
public class TransferLoginJobTest {

    @Test
    public void transferCodeLogsIn() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            String uid = accounts.createAccount("carol", "secret3").uid;
            String code = accounts.issueTransferCode(uid);
            host.consentAndInit();
            // Transfer codes are offered in Japanese only: what the channel sets from a Japanese
            // build's LY_LANGUAGE_TYPE.
            host.exec("DSChannelManager.setLanguage JAPANESE");
            host.exec("doLogin cb");
            host.exec("tap ll_login_type 7");   // the transfer icon comes last, after guest and six providers
            host.exec("type ds_login_account_input_account_et " + uid);
            host.exec("type ds_login_account_input_pwd_et " + code);
            host.exec("tap cb_sdk_agreement");
            host.exec("tap ds_login_account_tv");
            Jobs.session();
        }
    }
}
