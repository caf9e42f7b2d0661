/*
 * Drives a password reset by e-mail through the login screens of a host session, one command
 * string at a time, then hands over to Jobs.oldRefusedNewAccepted to prove that the old password
 * is refused and the new one logs in. The reset code is read from the backend's account routes,
 * not from a mailbox.
 */
package com.game.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import host.HostSession;

/** Forgotten password by e-mail: a code to the account's e-mail, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdByEmailJobTest {

    @Test
    public void resetByEmail() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            String mail = "dora@mail.example";
            AccountRoutes accounts = AccountRoutes.of(host.backend);
            // The account's user name and its e-mail are the same string, so the final login
            // checks use the mail as the user.
            host.exec("account " + mail + " oldpass1 email=" + mail);
            host.consentAndInit();
            host.exec("doLogin cb");
            host.exec("tap ds_login_account_forget_tv");
            host.exec("type lyForgetEmail_emailEt " + mail);
            host.exec("tap lyForgetEmail_sendTv");
            // lastCode is read when this line runs, after the send tap, so it picks up the code
            // that tap asked the backend to issue for this mail.
            host.exec("type lyForgetEmail_codeEt " + accounts.lastCode("reset", mail));
            host.exec("tap lyForgetEmail_nextTv");
            host.exec("type et_forget_password_input_password newpass2");
            host.exec("type et_forget_password_input_password_check newpass2");
            host.exec("tap tv_forget_password_confirm");
            Jobs.oldRefusedNewAccepted(host, mail, "oldpass1", "newpass2");
        }
    }
}
