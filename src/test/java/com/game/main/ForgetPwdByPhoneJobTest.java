/*
 * Runs the same reset flow as the e-mail test, but with config_register_type set to 1 (phone
 * mode), so doLogin opens on the SMS page. There, ll_login_check_account must be tapped before the
 * forgot-password link can be reached. The code is read from the backend for the phone number, and
 * the final check reopens the account page through the extra steps passed to
 * Jobs.oldRefusedNewAccepted.
 */
package com.game.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import host.HostSession;

/** Forgotten password by phone, from the SMS page of phone registration mode. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdByPhoneJobTest {

    @Test
    public void resetByPhone() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String phone = "13800000002";
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            // This is set before consentAndInit, like the account below, so init and the login
            // pages already run in phone mode.
            host.exec("config config_register_type 1");
            host.exec("account frank oldpass1 phone=" + phone);
            host.consentAndInit();
            host.exec("doLogin cb");
            host.exec("tap ll_login_check_account");
            host.exec("tap ds_login_account_forget_tv");
            host.exec("type lyForgetPhone_phoneEt " + phone);
            host.exec("tap lyForgetPhone_sendTv");
            // The code is fetched after the send tap has run, so it is the one that tap issued for
            // this phone.
            host.exec("type lyForgetPhone_codeEt " + accounts.lastCode("reset", phone));
            host.exec("tap lyForgetPhone_nextTv");
            host.exec("type et_forget_password_input_password newpass2");
            host.exec("type et_forget_password_input_password_check newpass2");
            host.exec("tap tv_forget_password_confirm");
            // Back on the SMS page: the account page is one tap away, its agreement box unticked.
            Jobs.oldRefusedNewAccepted(host, phone, "oldpass1", "newpass2",
                "tap ll_login_check_account", "tap cb_sdk_agreement");
        }
    }
}
